package com.pb.spectrum.platform.server.config.core.fileserver.impl;

import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConfigurationException;

/**
 * A file server connection could not be stored because another one has its name.
 */
public class DuplicateNameException extends FileServerConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * This is a file server configuration failure, so catching that type also catches a name
     * clash.
     */
    public DuplicateNameException(String message) {
        super(message);
    }
}
