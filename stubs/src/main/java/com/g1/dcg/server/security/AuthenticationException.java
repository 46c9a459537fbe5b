// Stand-in for the platform's AuthenticationException: a login was refused.
package com.g1.dcg.server.security;

public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
