package com.pb.spectrum.platform.server.config.api.versioning;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;

import java.io.Serializable;
import java.util.Date;

/**
 * One stored version of a flow: its id, the name and comment it was committed with, and who made
 * it when. Subclasses say which flow the version belongs to.
 */
@NodeEntity(name = "Version")
public abstract class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Marked to be generated; setId can also set it directly.
     */
    @Id(autoGenerate = true)
    @Property(name = "id")
    private String id;

    @Property(name = "versionName")
    private String versionName;

    @Property(name = "versionComment")
    private String versionComment;

    @Property(name = "createdBy")
    private String createdBy;

    @Property(name = "createdDate")
    private Date createdDate;

    /**
     * Protected: only subclasses, which say which flow the version belongs to, create versions.
     */
    protected Version() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        // Returns the stored Date itself, so the caller can change it in place.
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        // The Date object is kept, not copied; changing it later changes this version's date.
        this.createdDate = createdDate;
    }

    /** The id of the flow this is a version of; for a flow that is its name. */
    public abstract String getEntityId();

    /** The kind of flow this is a version of. */
    public abstract EntityType getEntityType();
}
