package com.pb.spectrum.platform.server.config.api.metadata.note;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * The kind of entity notes are attached to, stored once for all its notes: the label of the
 * entity's vertices and the property that identifies one of them.
 */
@NodeEntity(name = "EntityTypeDefinition")
public class EntityTypeDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * autoGenerate lets the store assign the id; a definition built by the two-argument
     * constructor has none yet.
     */
    @Id(autoGenerate = true)
    private String id;
    private String labelName;
    private String fieldIdName;

    /**
     * Leaves every field null, for filling by the setters.
     */
    public EntityTypeDefinition() {
    }

    /**
     * Takes the labelName and fieldIdName an EntityType carries, so a note's type can be built
     * from it.
     */
    public EntityTypeDefinition(String labelName, String fieldIdName) {
        this.labelName = labelName;
        this.fieldIdName = fieldIdName;
    }

    /** The store's id; null until stored. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The label of the entity's vertices, such as platform_Dataflow. */
    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /** The vertex property whose value identifies an entity. */
    public String getFieldIdName() {
        return fieldIdName;
    }

    public void setFieldIdName(String fieldIdName) {
        this.fieldIdName = fieldIdName;
    }
}
