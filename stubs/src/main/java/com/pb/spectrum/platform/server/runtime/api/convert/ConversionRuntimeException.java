// Stand-in for the platform's ConversionRuntimeException: the runtime could not convert a value, and
// the conversion configuration says to fail rather than put a default value.
package com.pb.spectrum.platform.server.runtime.api.convert;

public class ConversionRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConversionRuntimeException(String message) {
        super(message);
    }

    public ConversionRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
