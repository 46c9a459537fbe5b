package com.pb.spectrum.platform.server.config.api.metadata.entity;

import java.io.Serializable;

/**
 * What an entity listing asks for: the type's name and, optionally, the id of one entity.
 */
public class EntityParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The type is given by name, the name getEntityType looks up.
     */
    private String type;
    private String value;

    /**
     * The no-argument constructor and the setters let the parameter be filled in field by field.
     */
    public EntityParameter() {
    }

    public EntityParameter(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The id of the entity whose children are listed; null or empty for all of the type. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
