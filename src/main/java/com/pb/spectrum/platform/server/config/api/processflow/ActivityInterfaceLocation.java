package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.ActivityLocation;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.UUID;

/**
 * A named input or output of a process flow activity. The location id identifies it within a
 * process flow: locations with the same location id are one location, shared by the activities
 * that name it. Subclasses say where its data is.
 */
@NodeEntity(name = "ActivityInterfaceLocation")
public abstract class ActivityInterfaceLocation implements ActivityLocation, Serializable {

    /**
     * Serialized form version; the subclasses each declare their own.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * When a version's activities are read, locations of that version with equal location ids are
     * merged into one object.
     */
    private String locationId;
    private String name;

    protected ActivityInterfaceLocation() {
    }

    /** The store's id of this location; null until one is given. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id that identifies the location within its process flow. */
    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /** Gives the location a new random location id, as for a copy that shares nothing with its source. */
    public void resetLocationId() {
        // A random UUID, so the new id matches no other location, and version linking no longer
        // merges this location with its source.
        this.locationId = UUID.randomUUID().toString();
    }

    /** The name of the input or output of the activity type. */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The data source the location is bound to; null when it is bound to none. */
    @Override
    public abstract DataSourceInterfaceLocation getLocation();
}
