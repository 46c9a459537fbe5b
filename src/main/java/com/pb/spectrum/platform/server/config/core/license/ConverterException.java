package com.pb.spectrum.platform.server.config.core.license;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

/**
 * A licence key could not be converted from an earlier format.
 */
public class ConverterException extends LicenseConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes a cause so the conversion failure stays on the stack trace.
     */
    public ConverterException(String message, Throwable cause) {
        super(message, cause);
    }
}
