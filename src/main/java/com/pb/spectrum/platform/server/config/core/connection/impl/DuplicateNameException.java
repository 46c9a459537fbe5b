package com.pb.spectrum.platform.server.config.core.connection.impl;

import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationException;

/**
 * A resource connection could not be stored because another connection of its type has its name.
 */
public class DuplicateNameException extends ResourceConnectionConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * This is a resource connection configuration failure, so code catching that type also catches
     * a name clash.
     */
    public DuplicateNameException(String message) {
        super(message);
    }
}
