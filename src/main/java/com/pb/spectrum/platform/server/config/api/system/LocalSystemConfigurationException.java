package com.pb.spectrum.platform.server.config.api.system;

/**
 * The root directories of the server could not be read or changed as asked.
 */
public class LocalSystemConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LocalSystemConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null for a null cause.
     */
    public LocalSystemConfigurationException(Throwable cause) {
        super(cause);
    }
}
