package com.pb.spectrum.platform.server.config.api.processflow;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * An activity location that refers to another location of the same process flow, such as the
 * output of an earlier activity, and is bound to whatever that location is bound to.
 */
@NodeEntity(name = "RefActivityLocation")
public class RefActivityLocation extends ActivityInterfaceLocation {

    private static final long serialVersionUID = 1L;

    /**
     * When the version's activities are read, this is replaced by the shared location that has the
     * same location id.
     */
    private ActivityInterfaceLocation ref;

    public RefActivityLocation() {
    }

    /** The location referred to; null when none is set. */
    public ActivityInterfaceLocation getRef() {
        return ref;
    }

    public void setRef(ActivityInterfaceLocation ref) {
        this.ref = ref;
    }

    /** The data source of the location referred to; null when there is none. Not stored of its own. */
    @JsonIgnore
    @Override
    public DataSourceInterfaceLocation getLocation() {
        // Follows the reference one step; if the referred location is itself a reference, its own
        // getLocation follows on in turn.
        return ref != null ? ref.getLocation() : null;
    }
}
