package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * An activity location bound to a data source of its own, or to none yet.
 */
@NodeEntity(name = "ConcreteActivityLocation")
public class ConcreteActivityLocation extends ActivityInterfaceLocation {

    private static final long serialVersionUID = 1L;

    /**
     * Held by this location itself; a reference location reads its data source through the
     * location it refers to instead.
     */
    private DataSourceInterfaceLocation location;

    public ConcreteActivityLocation() {
    }

    @Override
    public DataSourceInterfaceLocation getLocation() {
        return location;
    }

    public void setLocation(DataSourceInterfaceLocation location) {
        this.location = location;
    }
}
