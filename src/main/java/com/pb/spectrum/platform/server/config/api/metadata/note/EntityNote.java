package com.pb.spectrum.platform.server.config.api.metadata.note;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A note on one entity of the metadata graph: the entity's id, its type, the text, and who changed
 * it last and when. At most one note is kept per entity.
 */
@NodeEntity(name = "EntityNote")
public class EntityNote implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * autoGenerate lets the store assign the id, so a new note is built without one.
     */
    @Id(autoGenerate = true)
    private String id;
    /**
     * Lookups use this together with the type, as in EntityNoteProvider.get(parentKey, type).
     */
    private String parentId;
    /** Kept with the note, so notes are found by their type's label. */
    private EntityTypeDefinition typeDefinition;
    /**
     * The text is not checked; null and empty are kept as given.
     */
    private String text;
    private String userName;
    private Date lastModifiedDate;

    /**
     * Every field starts null and is filled by the setters.
     */
    public EntityNote() {
    }

    /** The store's id; null until stored. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id of the entity the note is on, the value of its type's id property. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public EntityTypeDefinition getTypeDefinition() {
        return typeDefinition;
    }

    public void setTypeDefinition(EntityTypeDefinition typeDefinition) {
        this.typeDefinition = typeDefinition;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Who stored the note last. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** When the note was last stored, by the server's clock. */
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * The Date is kept by reference, not copied.
     */
    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
