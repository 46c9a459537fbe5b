package com.pb.spectrum.platform.server.config.api.processflow;

import java.io.Serializable;

/**
 * An input or output an activity type declares, by name.
 */
public class ActivityLocationMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set from a dataflow input or output label when the registration factory makes it.
     */
    private String name;

    public ActivityLocationMetadata() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
