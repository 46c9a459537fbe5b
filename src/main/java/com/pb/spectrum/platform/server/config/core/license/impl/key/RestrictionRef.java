package com.pb.spectrum.platform.server.config.core.license.impl.key;

/**
 * Names the restriction a remove action takes out of the licence.
 */
public class RestrictionRef {

    private final String name;

    public RestrictionRef(String name) {
        this.name = name;
    }

    /**
     * @return the type name of the restriction
     */
    public String getType() {
        return name;
    }
}
