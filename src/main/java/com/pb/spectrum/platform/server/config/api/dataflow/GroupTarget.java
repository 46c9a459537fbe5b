package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.Objects;

/**
 * Sends the value of a dataflow option to a group of options, named by its type.
 */
public class GroupTarget implements OptionTarget {

    private static final long serialVersionUID = 1L;

    private String type;

    public GroupTarget() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equal by type name alone; because classes must match, a GroupTarget never equals another
        // kind of OptionTarget.
        return Objects.equals(type, ((GroupTarget) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }
}
