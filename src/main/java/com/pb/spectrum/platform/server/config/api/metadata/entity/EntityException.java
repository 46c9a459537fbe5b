package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * Entity types or entities could not be read as asked.
 */
public class EntityException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntityException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(); use the two-argument form to give one of its
     * own.
     */
    public EntityException(Throwable cause) {
        super(cause);
    }

    public EntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
