/*
 * Read-only persistence view of a stored Version node, adding the entity id, entity type and
 * exposure details to the inherited Version data. Its getEntityId and getEntityType overrides and
 * isExposed are what the manager's permission and filter expressions read. Equality and hashing
 * combine the parent's equals and hashCode with all five fields here.
 */
package com.pb.spectrum.platform.server.config.core.versioning.impl;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.Date;
import java.util.Objects;

@NodeEntity(name = "Version", readOnly = true)
public class VersionDescriptor extends Version {

    @Property(name = "entityId")
    private String entityId;

    @Property(name = "entityType")
    private EntityType entityType;

    /**
     * Starts false; the manager's history filter shows a descriptor to every caller only when this
     * is true, and otherwise only to callers with WRITE permission.
     */
    @Property(name = "exposed")
    private boolean exposed = false;

    @Property(name = "exposedBy")
    private String exposedBy;

    @Property(name = "exposedDate")
    private Date exposedDate;

    @Override
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public String getExposedBy() {
        return exposedBy;
    }

    public void setExposedBy(String exposedBy) {
        this.exposedBy = exposedBy;
    }

    public Date getExposedDate() {
        return exposedDate;
    }

    public void setExposedDate(Date exposedDate) {
        this.exposedDate = exposedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a VersionDescriptor, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        VersionDescriptor that = (VersionDescriptor) o;
        return exposed == that.exposed &&
                Objects.equals(entityId, that.entityId) &&
                entityType == that.entityType &&
                Objects.equals(exposedBy, that.exposedBy) &&
                Objects.equals(exposedDate, that.exposedDate);
    }

    @Override
    public int hashCode() {
        // Folds in super.hashCode so that hashing stays consistent with equals, which also defers
        // to super.equals.
        return Objects.hash(super.hashCode(), entityId, entityType, exposed, exposedBy, exposedDate);
    }
}
