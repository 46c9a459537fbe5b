/*
 * Thrown with a message only, never a cause; callers catching LoggingConfigurationException
 * receive it as well.
 */
package com.pb.spectrum.platform.server.config.api.logging;

/**
 * No logging configuration has the name.
 */
public class LoggingConfigurationNotFoundException extends LoggingConfigurationException {

    private static final long serialVersionUID = 1L;

    public LoggingConfigurationNotFoundException(String message) {
        super(message);
    }
}
