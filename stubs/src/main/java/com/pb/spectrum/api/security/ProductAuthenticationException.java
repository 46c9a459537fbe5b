// Stand-in for the platform's ProductAuthenticationException: a login was refused.
package com.pb.spectrum.api.security;

public class ProductAuthenticationException extends ProductSecurityException {

    private static final long serialVersionUID = 1L;

    public ProductAuthenticationException(String message) {
        super(message);
    }
}
