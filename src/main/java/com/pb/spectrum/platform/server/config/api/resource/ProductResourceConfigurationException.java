package com.pb.spectrum.platform.server.config.api.resource;

/**
 * A product resource could not be found, created, changed or removed as asked, or its product or
 * module is not registered.
 */
public class ProductResourceConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProductResourceConfigurationException(String message) {
        super(message);
    }

    public ProductResourceConfigurationException(Throwable cause) {
        super(cause);
    }

    /** Takes the cause first, then the message. */
    public ProductResourceConfigurationException(Throwable cause, String message) {
        super(message, cause);
    }
}
