// Stand-in for the platform's ProductSecurityException: a security request of a product failed.
package com.pb.spectrum.api.security;

public class ProductSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProductSecurityException(String message) {
        super(message);
    }

    public ProductSecurityException(Throwable cause) {
        super(cause);
    }

    public ProductSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
