package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named connection to a resource, such as a file server or a database: its type, whether it is
 * read-only, its option values and, when read back, the permissions held on its type.
 */
public class ResourceConnectionDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Boxed, so unset (null) stays apart from false.
     */
    private Boolean readOnly;
    private ResourceConnectionType resourceConnectionType;
    /**
     * Never null: the field starts empty, and setOptions turns null into an empty list.
     */
    private List<OptionValue> options = new ArrayList<>();
    private ResourceConnectionSecurableType securableType;

    public ResourceConnectionDefinition() {
    }

    /** A definition whose options are the entries of the map, in its order; a null map gives none. */
    public ResourceConnectionDefinition(String id, String name, Boolean readOnly,
            ResourceConnectionType resourceConnectionType, Map<String, String> options) {
        this.id = id;
        this.name = name;
        this.readOnly = readOnly;
        this.resourceConnectionType = resourceConnectionType;
        if (options != null) {
            // One OptionValue per entry, in the map's iteration order. For example, an ordered map
            // {host=a, port=b} gives host, then port.
            options.forEach((optionName, value) -> this.options.add(new OptionValue(optionName, value)));
        }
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
        // Returns the live list, so adding to it changes this definition.
        return options;
    }

    /** Sets the option values; null clears them. */
    public void setOptions(List<OptionValue> options) {
        // A non-null list is kept itself, not copied, so later changes by the caller show up here.
        this.options = options == null ? new ArrayList<>() : options;
    }

    /** The connection's type with the permissions the current user holds on it; null until set. */
    public ResourceConnectionSecurableType getSecurableType() {
        return securableType;
    }

    public void setSecurableType(ResourceConnectionSecurableType securableType) {
        this.securableType = securableType;
    }

    /** Leaves out the option values, which may hold secrets. */
    @Override
    public String toString() {
        // A null type prints as null; otherwise its type and name are printed joined by a slash.
        return "ResourceConnectionDefinition{id=" + id + ", name=" + name + ", readOnly=" + readOnly + ", type="
                + (resourceConnectionType == null ? null
                        : resourceConnectionType.getType() + "/" + resourceConnectionType.getName()) + '}';
    }

    /** The value of one option of a connection, by option name. */
    public static class OptionValue implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private String value;

        public OptionValue() {
        }

        public OptionValue(String name, String value) {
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
    }
}
