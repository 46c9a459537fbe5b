package com.pb.spectrum.platform.server.config.api.metadata.entity;

import java.io.Serializable;

/**
 * One entity of a listing: its id, the label it is shown with and the name of its type.
 */
public class EntityValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Typed Serializable so values of whatever type the id and label properties hold can be
     * carried.
     */
    private Serializable id;
    private Serializable label;
    private String type;

    public EntityValue() {
    }

    public EntityValue(Serializable id, Serializable label, String type) {
        this.id = id;
        this.label = label;
        this.type = type;
    }

    public Serializable getId() {
        return id;
    }

    public Serializable getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}
