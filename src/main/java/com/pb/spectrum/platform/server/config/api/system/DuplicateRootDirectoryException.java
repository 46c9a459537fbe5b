package com.pb.spectrum.platform.server.config.api.system;

/**
 * A root directory with the name already exists.
 */
public class DuplicateRootDirectoryException extends LocalSystemConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * A subtype, so catching LocalSystemConfigurationException also catches a duplicate name.
     */
    public DuplicateRootDirectoryException(String message) {
        super(message);
    }
}
