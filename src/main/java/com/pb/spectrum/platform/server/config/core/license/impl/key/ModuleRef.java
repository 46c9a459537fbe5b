package com.pb.spectrum.platform.server.config.core.license.impl.key;

/**
 * Names the module a remove action takes out of the licence.
 */
public class ModuleRef {

    private final String name;

    public ModuleRef(String name) {
        this.name = name;
    }

    /**
     * @return the name of the module
     */
    public String getName() {
        return name;
    }
}
