package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A stream location the process flow makes for itself while it runs, so it is given no URL.
 */
@NodeEntity(name = "TempStreamDataSourceLocation")
public class TempStreamDataSourceLocation extends StreamDataSourceLocation {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no state of its own; it differs from its parent only by its type and its entity name.
     */
    public TempStreamDataSourceLocation() {
    }
}
