package com.pb.spectrum.platform.server.config.api.flow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * A stored flow of any kind, by id and unique name; its versions hang off it. The kind is kept as
 * the entityType property, so a version's owner and kind can be found from the flow label alone.
 */
@NodeEntity(name = "Flow")
public abstract class FlowDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * autoGenerate lets the store fill the id, so a new flow may start with it null.
     */
    @Id(autoGenerate = true)
    @Property(name = "id")
    private String id;

    @Property(name = "name")
    private String name;

    /**
     * Has no setter; only the constructors set the kind, and it is stored under entityType.
     */
    @Property(name = "entityType")
    private EntityType entityType;

    /**
     * For a new flow: id and name start null, and only the kind is fixed.
     */
    protected FlowDefinition(EntityType entityType) {
        this.entityType = entityType;
    }

    protected FlowDefinition(String id, String name, EntityType entityType) {
        this.id = id;
        this.name = name;
        this.entityType = entityType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The kind of flow; fixed by the subclass. */
    public EntityType getEntityType() {
        return entityType;
    }
}
