/*
 * Holds the audit fields and exposure flag shared by every kind of flow summary, mapped from the
 * stored Flow properties, with subclasses adding their own kind. The stored name property fills
 * the id field, so getName and setName read and write the same value as getId and setId. Equality
 * and hashing cover all six fields together with the concrete class.
 */
package com.pb.spectrum.platform.server.config.core.flow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A summary of a flow of any kind, read from the store as a view. Its id is the flow's name,
 * which is how flows are addressed for permissions and exposure.
 */
@NodeEntity(name = "Flow", readOnly = true)
public abstract class FlowDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The stored property is called name but fills id, so setting either the id or the name
     * overwrites it.
     */
    @Property(name = "name")
    private String id;
    @Property(name = "createdBy")
    private String createdBy;
    @Property(name = "createdDate")
    private Date createdDate;
    @Property(name = "lastModifiedBy")
    private String lastModifiedBy;
    @Property(name = "lastModifiedDate")
    private Date lastModifiedDate;
    /**
     * Defaults to unexposed when the stored property is absent.
     */
    @Property(name = "published")
    private boolean exposed = false;

    /**
     * Leaves every field unset (null for the strings and dates, false for exposed) until the
     * setters or the store fill them.
     */
    protected FlowDescriptor() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The same as the id. */
    public String getName() {
        return id;
    }

    /**
     * Writes the id field, so a later setId replaces the name, and a later setName replaces the
     * id.
     */
    public void setName(String name) {
        this.id = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    /**
     * Descriptors of different classes are never equal, even when their fields agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument returns false here rather than throwing.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FlowDescriptor that = (FlowDescriptor) o;
        // The primitive exposed flag is compared directly and the rest go through Objects.equals,
        // so two nulls match; for example, two descriptors that both lack a lastModifiedDate still
        // count as equal.
        return exposed == that.exposed
                && Objects.equals(id, that.id)
                && Objects.equals(createdBy, that.createdBy)
                && Objects.equals(createdDate, that.createdDate)
                && Objects.equals(lastModifiedBy, that.lastModifiedBy)
                && Objects.equals(lastModifiedDate, that.lastModifiedDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal descriptors hash alike;
        // subclass fields are left out unless a subclass overrides this.
        return Objects.hash(id, createdBy, createdDate, lastModifiedBy, lastModifiedDate, exposed);
    }

    @Override
    public String toString() {
        // Only the id and the exposed flag are printed; the audit fields are left out.
        return "id=" + id + ", exposed=" + exposed;
    }
}
