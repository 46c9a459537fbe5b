package com.pb.spectrum.platform.server.config.core.license.impl.key;

/**
 * Names the feature a remove action takes out of the licence.
 */
public class FeatureRef {

    private final String name;

    /**
     * Only the name is carried, since a remove needs nothing more of the feature.
     */
    public FeatureRef(String name) {
        this.name = name;
    }

    /**
     * @return the name of the feature
     */
    public String getName() {
        return name;
    }
}
