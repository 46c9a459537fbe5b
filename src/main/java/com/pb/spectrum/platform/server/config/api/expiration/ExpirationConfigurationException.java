package com.pb.spectrum.platform.server.config.api.expiration;

/**
 * Expirations could not be read or checked as asked.
 */
public class ExpirationConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; unlike most configuration exceptions here, no constructor takes a cause.
     */
    public ExpirationConfigurationException(String message) {
        super(message);
    }
}
