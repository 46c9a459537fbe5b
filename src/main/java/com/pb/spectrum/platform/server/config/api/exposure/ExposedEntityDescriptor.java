package com.pb.spectrum.platform.server.config.api.exposure;

import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * Whether a flow, by its id, is exposed; read from the store as a query row.
 */
public class ExposedEntityDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The query row's entityId and exposed values are read into these fields by these names.
     */
    @Property(name = "entityId")
    private String entityId;

    @Property(name = "exposed")
    private boolean exposed;

    /**
     * Leaves entityId null and exposed false until the row is read.
     */
    public ExposedEntityDescriptor() {
    }

    public ExposedEntityDescriptor(String entityId, boolean exposed) {
        this.entityId = entityId;
        this.exposed = exposed;
    }

    /** The id of the flow; for a flow that is its name. */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }
}
