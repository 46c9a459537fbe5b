package com.pb.spectrum.platform.server.config.api.connection;

import java.io.Serializable;
import java.util.Objects;

/**
 * One property a connection of a resource connection type is set up with: its name, the type of
 * its value, its default value and description, and whether its value is a secret to be kept
 * masked and stored encrypted.
 */
public class PropertyMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String value;
    private String description;
    private boolean masked;

    public PropertyMetadata() {
    }

    public PropertyMetadata(String name, String type, String value, String description) {
        // Properties made with this constructor are not masked.
        this(name, type, value, description, false);
    }

    public PropertyMetadata(String name, String type, String value, String description, boolean masked) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.description = description;
        this.masked = masked;
    }

    /** The name of the property, which is the option name in a connection definition. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The class name of the property's value, such as java.lang.String. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The default value; null for none. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Whether the value is a secret; false until set. */
    public boolean getMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PropertyMetadata other = (PropertyMetadata) o;
        // All five fields count, so the same name with another type, default, description or
        // masking is a different property.
        return masked == other.masked && Objects.equals(name, other.name) && Objects.equals(type, other.type)
                && Objects.equals(value, other.value) && Objects.equals(description, other.description);
    }

    @Override
    public int hashCode() {
        // Only the name is hashed. Equal properties always share a name, so this stays consistent
        // with equals, though properties that differ in the other fields collide.
        return Objects.hashCode(name);
    }

    /** Leaves out the default value, which may be a secret. */
    @Override
    public String toString() {
        return "PropertyMetadata{name=" + name + ", type=" + type + ", masked=" + masked + '}';
    }
}
