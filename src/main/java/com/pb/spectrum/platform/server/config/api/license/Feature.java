package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A licensed feature of a module and the modes it may run in; info is an XML text.
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String info;
    /**
     * A new feature starts enabled.
     */
    private boolean enabled = true;
    /**
     * Final and returned as is by getModes, so callers may change the modes in place.
     */
    private final List<Mode> modes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Mode> getModes() {
        return modes;
    }

    public void addMode(Mode mode) {
        modes.add(mode);
    }

    /**
     * @return the mode of that name, or null
     */
    public Mode getMode(String name) {
        // Every mode must have a name, or this throws NullPointerException; a null name asked for
        // matches nothing.
        return modes.stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }

    public void removeMode(String name) {
        // Removes every mode of that name, not only the first.
        modes.removeIf(m -> m.getName().equals(name));
    }
}
