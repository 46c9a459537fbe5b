package com.pb.spectrum.platform.server.config.core.metadata.graph;

/**
 * Represents an exception with an unknown entity type.
 */
public class UnknownEntityTypeException extends MetadataManagerException {

    /**
     * Thrown when the entity type configuration has no entry for the requested type name.
     */
    public UnknownEntityTypeException(String message) {
        super(message);
    }

    public UnknownEntityTypeException(Throwable cause) {
        super(cause);
    }

}
