// Stand-in for the platform's LoggingRuntimeException: the runtime could not take a logging change.
package com.pb.spectrum.platform.server.runtime.api.logging;

public class LoggingRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoggingRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
