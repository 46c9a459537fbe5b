package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * Where the data of an activity location is: a data source identified within its process flow by
 * a location id. Subclasses say which kind of data source it is.
 */
@NodeEntity(name = "DataSourceInterfaceLocation")
public abstract class DataSourceInterfaceLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identifies the data source, apart from the location id of any activity location bound to it;
     * a stream location names it when it has no URL.
     */
    private String locationId;

    protected DataSourceInterfaceLocation() {
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
