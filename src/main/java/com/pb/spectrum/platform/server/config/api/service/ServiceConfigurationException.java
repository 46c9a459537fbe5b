package com.pb.spectrum.platform.server.config.api.service;

/**
 * A service configuration could not be read, stored or removed as asked.
 */
public class ServiceConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceConfigurationException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString, or null for a null cause.
     */
    public ServiceConfigurationException(Throwable cause) {
        super(cause);
    }

    public ServiceConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
