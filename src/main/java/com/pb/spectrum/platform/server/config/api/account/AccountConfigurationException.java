package com.pb.spectrum.platform.server.config.api.account;

/**
 * A user account could not be read or changed as asked.
 */
public class AccountConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccountConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public AccountConfigurationException(Throwable cause) {
        super(cause);
    }

    public AccountConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
