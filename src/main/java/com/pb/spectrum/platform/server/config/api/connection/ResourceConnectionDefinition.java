package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named connection to a resource, such as a file server or a database: its type, whether it is
 * read-only, and its option values.
 */
public class ResourceConnectionDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Boolean readOnly;
    private ResourceConnectionType resourceConnectionType;
    private List<OptionValue> options = new ArrayList<>();

    public ResourceConnectionDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether the connection may not be changed; null when unset. */
    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ResourceConnectionType getResourceConnectionType() {
        return resourceConnectionType;
    }

    public void setResourceConnectionType(ResourceConnectionType resourceConnectionType) {
        this.resourceConnectionType = resourceConnectionType;
    }

    /** The option values, in order; an empty list when none are set. */
    public List<OptionValue> getOptions() {
        return options;
    }

    /** Sets the option values; null clears them. */
    public void setOptions(List<OptionValue> options) {
        this.options = options == null ? new ArrayList<>() : options;
    }

    /** The value of one option of a connection, by option name. */
    public static class OptionValue implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private String value;

        public OptionValue() {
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
    }
}
