package com.pb.spectrum.platform.server.config.api.application;

import java.io.Serializable;

/**
 * Describes an application hosted by the server: its name, kind and the URI it is served under.
 */
public class ApplicationDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are final and there are no setters, so a descriptor is fixed once built.
     */
    private final String name;
    private final ApplicationType type;
    private final String uri;

    /**
     * No argument is checked, so null values are kept as given.
     */
    public ApplicationDescriptor(String name, ApplicationType type, String uri) {
        this.name = name;
        this.type = type;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public ApplicationType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }
}
