package com.pb.spectrum.platform.server.config.core.license.impl.key;

/**
 * Names the mode a remove action takes out of the licence.
 */
public class ModeRef {

    private final String name;

    public ModeRef(String name) {
        this.name = name;
    }

    /**
     * @return the name of the mode
     */
    public String getName() {
        return name;
    }
}
