package com.pb.spectrum.platform.server.config.api.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A data set a report template is filled from: its name, whether the template needs it, and the
 * names of its fields.
 */
public class DataSetConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean required;
    /**
     * Never null: the constructor and setFields both replace null with an empty list.
     */
    private List<String> fields = new ArrayList<>();

    public DataSetConfiguration() {
    }

    /** The fields are kept in a list of their own; null gives none. */
    public DataSetConfiguration(String name, boolean required, Collection<String> fields) {
        this.name = name;
        this.required = required;
        setFields(fields);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether a report from the template needs this data set filled. */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** The names of the fields, in order; an empty list when none are set. */
    public List<String> getFields() {
        return fields;
    }

    /** Sets the field names, kept in a list of their own; null clears them. */
    public void setFields(Collection<String> fields) {
        // Copies, so later changes to the caller's collection do not reach this object; the list
        // that getFields returns is the live one, though.
        this.fields = fields == null ? new ArrayList<>() : new ArrayList<>(fields);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataSetConfiguration other = (DataSetConfiguration) o;
        // Field order counts: fields [a, b] and [b, a] make two unequal data sets.
        return required == other.required && Objects.equals(name, other.name) && Objects.equals(fields, other.fields);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so changing the list through getFields
        // changes the hash; don't change an instance while it sits in a hash set or map key.
        return Objects.hash(name, required, fields);
    }
}
