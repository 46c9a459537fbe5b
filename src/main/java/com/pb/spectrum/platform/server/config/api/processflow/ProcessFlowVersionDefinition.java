package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.Date;

/**
 * One version of a process flow: the process flow's name and who last changed it when. Its id,
 * version name and comment, and creator come from {@link Version}.
 */
@NodeEntity(name = "ProcessFlowVersion")
public class ProcessFlowVersionDefinition extends Version {

    private static final long serialVersionUID = 1L;

    private String name;
    private String lastModifiedBy;
    private Date lastModifiedDate;

    public ProcessFlowVersionDefinition() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /** The process flow's name, which identifies the process flow a version belongs to. */
    @Override
    public String getEntityId() {
        return name;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ProcessFlow;
    }
}
