package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;

/**
 * A resource connection definition or type could not be found, read, stored or removed as asked.
 */
public class ResourceConnectionConfigurationException extends ResourceConnectionException {

    private static final long serialVersionUID = 1L;

    /**
     * As a subclass, this is caught by handlers of ResourceConnectionException as well as by
     * handlers of this type.
     */
    public ResourceConnectionConfigurationException(String message) {
        super(message);
    }

    public ResourceConnectionConfigurationException(Throwable cause) {
        super(cause);
    }

    public ResourceConnectionConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
