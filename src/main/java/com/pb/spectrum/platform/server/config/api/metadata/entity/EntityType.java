package com.pb.spectrum.platform.server.config.api.metadata.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A kind of entity in the metadata graph, by name: the label of its vertices, the properties that
 * identify and name one of them, and the types it hangs under. Read from JSON as a bean; the
 * children are filled in when the types are registered.
 */
public class EntityType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String labelName;
    private String fieldIdName;
    private String fieldLabelName;
    private String fieldIsVisibleName;
    /**
     * Both start empty; setChildren keeps children non-null, while setParents stores whatever it
     * is given, null included.
     */
    private List<String> parents = new ArrayList<>();
    private List<EntityType> children = new ArrayList<>();

    /**
     * Needed to read the type from JSON as a bean.
     */
    public EntityType() {
    }

    /**
     * label, fieldLabelName and fieldIsVisibleName stay null; parents and children start empty.
     */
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

    /** The name shown for the type, such as Dataflow. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    /** The vertex property whose value names an entity. */
    public String getFieldLabelName() {
        return fieldLabelName;
    }

    public void setFieldLabelName(String fieldLabelName) {
        this.fieldLabelName = fieldLabelName;
    }

    /** The boolean vertex property that hides an entity when false; null when all are shown. */
    public String getFieldIsVisibleName() {
        return fieldIsVisibleName;
    }

    public void setFieldIsVisibleName(String fieldIsVisibleName) {
        this.fieldIsVisibleName = fieldIsVisibleName;
    }

    /** The names of the types this one is listed under. */
    public List<String> getParents() {
        return parents;
    }

    /**
     * The list is stored as given, not copied; later changes to it show here.
     */
    public void setParents(List<String> parents) {
        this.parents = parents;
    }

    /** The types listed under this one; never null. */
    public List<EntityType> getChildren() {
        return children;
    }

    public void setChildren(List<EntityType> children) {
        // Null becomes a fresh empty list, so getChildren never returns null.
        this.children = children == null ? new ArrayList<>() : children;
    }

    /** Lists the type under this one, once. */
    public void addChild(EntityType child) {
        // contains uses equals, which this class does not override, so only the same instance
        // counts as listed; an equal but separate type is added again.
        if (!children.contains(child)) {
            children.add(child);
        }
    }
}
