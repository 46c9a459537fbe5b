/*
 * Checked exception raised by NotificationConfigurationProvider when previewing or sending,
 * carrying a message, an underlying cause, or both, depending on the constructor used.
 */
package com.pb.spectrum.platform.server.config.api.notification;

/**
 * A notification could not be made, sent or configured.
 */
public class NotificationConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotificationConfigurationException(String message) {
        super(message);
    }

    public NotificationConfigurationException(Throwable cause) {
        super(cause);
    }

    public NotificationConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
