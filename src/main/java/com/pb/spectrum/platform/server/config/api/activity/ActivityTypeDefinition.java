package com.pb.spectrum.platform.server.config.api.activity;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * The stored definition of a process flow activity type, by its id and unique name. Process flow
 * activities that run the type are joined to its vertex by "activityType" edges.
 */
@NodeEntity(name = "Activity")
public class ActivityTypeDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The persistence layer generates this value, so new definitions leave it unset.
     */
    @Id(autoGenerate = true)
    @Property(name = "id")
    private String id;

    /**
     * There is no setter, so the name is fixed once constructed.
     */
    @Property(name = "name")
    private String name;

    /**
     * Leaves both the id and the name null.
     */
    public ActivityTypeDefinition() {
    }

    public ActivityTypeDefinition(String name) {
        this.name = name;
    }

    /** The id of the activity vertex; null until the definition is first saved. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
