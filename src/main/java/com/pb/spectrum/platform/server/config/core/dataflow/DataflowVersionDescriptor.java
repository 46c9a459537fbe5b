/*
 * Read-only persisted view of a "DataflowVersion" node. It holds audit fields, icon, type,
 * checked-out user and a published flag, with plain getters and setters and no other behaviour.
 */
package com.pb.spectrum.platform.server.config.core.dataflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;

import java.util.Date;

/**
 * <p>Descriptor providing information about a particular version of a dataflow configuration.</p>
 * 
 *
 */
@NodeEntity(name = "DataflowVersion", readOnly = true) 
public class DataflowVersionDescriptor {
	@Property(name = "createdBy")
	private String createdBy;
	/**
	 * Date getters and setters hand over the same Date object, so changing it afterwards changes
	 * this descriptor.
	 */
	@Property(name = "createdDate")
	private Date createdDate;
	@Property(name = "lastModifiedBy")
	private String lastModifiedBy;
	@Property(name = "lastModifiedDate")
	private Date lastModifiedDate;
	/**
	 * Null unless set.
	 */
	@Property(name = "icon")
	private String icon = null;
	/**
	 * Defaults to Subflow, the same default that DataflowDescriptor uses.
	 */
	@Property(name = "type")
    private DataflowType type = DataflowType.Subflow;
    
    /**
     * Null when no user is recorded.
     */
    @Property(name = "checkedOutUser")
    private String checkedOutUser;


    /**
     * Primitive, so it reads false rather than null when the stored node lacks a value.
     */
    @Property(name = "published")
    private boolean published = false;
    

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


    public String getIcon() {
        return icon;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }


    public DataflowType getType() {
        return type;
    }


    public void setType(DataflowType type) {
        this.type = type;
    }


    public String getCheckedOutUser() {
        return checkedOutUser;
    }


    public void setCheckedOutUser(String checkedOutUser) {
        this.checkedOutUser = checkedOutUser;
    }


    /**
     * Boolean getter named isPublished, matching the primitive field.
     */
    public boolean isPublished() {
        return published;
    }


    public void setPublished(boolean published) {
        this.published = published;
    }


}
