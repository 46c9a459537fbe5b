package com.pb.spectrum.platform.server.config.api.exposure;

/**
 * The exposure of a flow could not be read or changed as asked.
 */
public class ExposureConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExposureConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public ExposureConfigurationException(Throwable cause) {
        super(cause);
    }

    public ExposureConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
