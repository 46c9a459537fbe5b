/*
 * Parent exception for the versioning package, built on SpectrumException; the three constructors
 * forward a message, a cause, or both unchanged, and the no-current-version exception extends it.
 */
package com.pb.spectrum.platform.server.config.core.versioning;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class VersionConfigurationException extends SpectrumException {

    public VersionConfigurationException(String message) {
        super(message);
    }

    public VersionConfigurationException(Throwable cause) {
        super(cause);
    }

    public VersionConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
