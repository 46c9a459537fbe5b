package com.pb.spectrum.platform.server.config.api.logging;

/**
 * A logging configuration could not be read or changed as asked.
 */
public class LoggingConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoggingConfigurationException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure; the message becomes the cause's toString().
     */
    public LoggingConfigurationException(Throwable cause) {
        super(cause);
    }
}
