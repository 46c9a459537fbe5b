// Stand-in for the platform's SpectrumException: the checked exception the server's operations
// declare.
package com.pb.spectrum.platform.server.common.api;

public class SpectrumException extends Exception {

    private static final long serialVersionUID = 1L;

    public SpectrumException(String message) {
        super(message);
    }

    public SpectrumException(Throwable cause) {
        super(cause);
    }

    public SpectrumException(String message, Throwable cause) {
        super(message, cause);
    }
}
