/*
 * Holds one name and value pair, either possibly null; equality and hashing use both, so pairs can
 * be compared or kept in sets.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.Objects;

/**
 * A name and value pair of a dataflow, stage, input, output or report.
 */
public class DefinitionProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public DefinitionProperty() {
    }

    public DefinitionProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means a subclass never equals a plain pair with the same name and
        // value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DefinitionProperty other = (DefinitionProperty) o;
        return Objects.equals(name, other.name) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Matches equals, so changing either field while the pair is in a hash set strands it
        // under its old hash.
        return Objects.hash(name, value);
    }
}
