package com.pb.spectrum.platform.server.config.api.metadata.note;

/**
 * A note could not be read, stored or removed as asked.
 */
public class EntityNoteException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntityNoteException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(); the two-argument form keeps a message of its
     * own.
     */
    public EntityNoteException(Throwable cause) {
        super(cause);
    }

    public EntityNoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
