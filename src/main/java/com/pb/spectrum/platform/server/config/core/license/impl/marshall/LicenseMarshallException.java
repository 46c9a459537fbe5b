package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

/**
 * Licence or licence key XML could not be written or read.
 */
public class LicenseMarshallException extends LicenseConfigurationException {

    private static final long serialVersionUID = 1L;

    public LicenseMarshallException(String message) {
        super(message);
    }

    public LicenseMarshallException(Throwable cause) {
        super(cause);
    }

    public LicenseMarshallException(String message, Throwable cause) {
        super(message, cause);
    }
}
