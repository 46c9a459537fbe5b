/*
 * Read-only persisted view of a "Dataflow" node that adds an icon, a DataflowType and the
 * checked-out user to FlowDescriptor. The three-argument constructor copies id, name, type, icon
 * and audit fields from a DataflowVersionDefinition and stores the publication state as the
 * exposed flag. It does not set checkedOutUser. Equality and hashing combine the superclass result
 * with these three fields, so two descriptors differing only in checked-out user are unequal.
 */
package com.pb.spectrum.platform.server.config.core.dataflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.jaxb.DataflowTypeXmlAdapter;
import com.pb.spectrum.platform.server.config.core.flow.FlowDescriptor;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@NodeEntity(name = "Dataflow", readOnly = true) 
public class DataflowDescriptor extends FlowDescriptor {
    
    @Property(name = "icon")
	private String icon = null;
	
	/**
	 * Defaults to Subflow unless set.
	 */
	@Property(name = "type")
	private DataflowType type = DataflowType.Subflow;
	@Property(name = "checkedOutUser")
    private String checkedOutUser;

	/**
	 * Leaves icon and checkedOutUser null and type as Subflow.
	 */
	public DataflowDescriptor() {
	}
	 /**
     * Constructs this flow descriptor.
     * 
     * @param dataflowId    the unique identifier of the flow being described
     * @param def               the flow definition
     * @param published     the flow publication state
     */
    public DataflowDescriptor(
        final String 					dataflowId,
        final DataflowVersionDefinition	def,
        final boolean 					published
    ) {
    	// The assert runs only when assertions are enabled; otherwise a null def fails with
    	// NullPointerException at def.getName().
    	assert (def != null);
        
    	this.setId(dataflowId);
    	this.setName(def.getName());
    	this.setType(def.getType());
    	this.setIcon(def.getIcon());
    	this.setCreatedBy(def.getCreatedBy());
    	this.setCreatedDate(def.getCreatedDate());
    	this.setLastModifiedBy(def.getLastModifiedBy());
    	this.setLastModifiedDate(def.getLastModifiedDate());
        this.setExposed(published);
    }

	/**
	 * Marked required for XML binding, and the adapter converts the enum to and from its XML form.
	 */
	@XmlElement(required = true)
	@XmlJavaTypeAdapter(DataflowTypeXmlAdapter.class)
	public DataflowType getType() {
    	return this.type;
    }
	
	public void setType(
		DataflowType	toValue
	) {
		this.type = toValue;
	}

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public String getCheckedOutUser(){
        return this.checkedOutUser;
    }
    
    public void setCheckedOutUser (String checkedOutUser){
        this.checkedOutUser = checkedOutUser;
    }

    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof keeps an object of a subclass from
        // ever equalling one of this class.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DataflowDescriptor that = (DataflowDescriptor) o;
        return Objects.equals(this.icon, that.icon) &&
                this.type == that.type &&
                Objects.equals(this.checkedOutUser, that.checkedOutUser);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping equal descriptors on equal hash codes.
        return Objects.hash(super.hashCode(), this.icon, this.type, this.checkedOutUser);
    }
    
    @Override
    public String toString(){
        // Adds only type to the superclass text; icon and checked-out user are omitted.
        return super.toString() + ", type=" + this.type;
    }

}
