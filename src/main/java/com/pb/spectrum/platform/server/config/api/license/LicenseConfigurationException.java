package com.pb.spectrum.platform.server.config.api.license;

/**
 * The licence could not be read, changed or stored as asked.
 */
public class LicenseConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public LicenseConfigurationException(Throwable cause) {
        super(cause);
    }

    public LicenseConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
