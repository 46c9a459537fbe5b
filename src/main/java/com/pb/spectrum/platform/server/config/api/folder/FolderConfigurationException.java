package com.pb.spectrum.platform.server.config.api.folder;

/**
 * A folder could not be configured as asked.
 */
public class FolderConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; no constructor takes a cause.
     */
    public FolderConfigurationException(String message) {
        super(message);
    }
}
