package com.pb.spectrum.platform.server.config.api.metadata.entity;

import java.io.Serializable;

/**
 * A kind of entity in the metadata graph, by name: the label of its vertices and the property
 * that identifies one of them.
 */
public class EntityType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String labelName;
    private String fieldIdName;

    public EntityType() {
    }

    public EntityType(String name, String labelName, String fieldIdName) {
        this.name = name;
        this.labelName = labelName;
        this.fieldIdName = fieldIdName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
