package com.pb.spectrum.platform.server.config.api.metadata.note;

/**
 * Notes attached to entities.
 */
public interface EntityNoteProvider {

    /**
     * Removes the notes whose entities are gone.
     */
    void clean();
}
