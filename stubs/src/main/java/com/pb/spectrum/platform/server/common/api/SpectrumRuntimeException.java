// Stand-in for the platform's SpectrumRuntimeException: the unchecked exception of the server's
// operations.
package com.pb.spectrum.platform.server.common.api;

public class SpectrumRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SpectrumRuntimeException(String message) {
        super(message);
    }

    public SpectrumRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpectrumRuntimeException(Throwable cause) {
        super(cause);
    }
}
