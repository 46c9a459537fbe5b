package com.pb.spectrum.platform.server.config.api.metadata.note;

import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;

import java.util.List;

/**
 * Notes attached to entities, one per entity, found by the entity's id and type.
 */
public interface EntityNoteProvider {

    /**
     * @return the note on the entity, or null when it has none
     */
    EntityNote get(Object parentKey, EntityType type) throws EntityNoteException;

    /**
     * Stores the note, in place of any the entity had.
     */
    void persist(EntityNote note) throws EntityNoteException;

    /**
     * Removes the note with the id; one that is gone is left as it is.
     */
    void delete(String noteId) throws EntityNoteException;

    /**
     * Removes the note on the entity, if any.
     */
    void delete(Object parentKey, EntityType type) throws EntityNoteException;

    /**
     * Removes the notes whose entities are gone.
     */
    void clean();

    /**
     * The total number of stored notes, for paging getNotes with skip and limit. A page past the
     * end comes back null, not an empty list, so check for null.
     */
    long getCount() throws EntityNoteException;

    /**
     * @return a page of the notes, or null when the page is empty
     */
    List<EntityNote> getNotes(int skip, int limit);
}
