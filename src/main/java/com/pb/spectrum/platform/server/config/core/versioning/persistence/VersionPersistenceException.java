package com.pb.spectrum.platform.server.config.core.versioning.persistence;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

/**
 * Exception corresponding to the {@link com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceManager}
 * 
 */
public class VersionPersistenceException extends SpectrumRuntimeException {

    /**
     * Creates a new instance of VersionPersistenceException
     * 
     * @param message the exception message
     */
    public VersionPersistenceException(final String message) {
        // Unchecked, so callers are not forced to catch it; raised when a version id matches no
        // stored version.
        super(message);
    }
}
