package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.Objects;

/**
 * A field of a schema: its name, its type and whether a value is required.
 */
public class FieldDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_TYPE_NAME = "string";

    private String name;
    private boolean required;
    /**
     * Each field gets its own type instance, so no two fields share one.
     */
    private FieldTypeDefinition type = createDefaultType();

    public FieldDefinition() {
    }

    /**
     * @return a new "string" type, the type of a field that names none
     */
    public static FieldTypeDefinition createDefaultType() {
        // A new instance on every call rather than a shared constant.
        return new ConcreteFieldTypeDefinition(DEFAULT_TYPE_NAME);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** The type; a "string" type until one is set. */
    public FieldTypeDefinition getType() {
        return type;
    }

    /**
     * Null is stored as given, with no fallback to the string type; getType then returns null.
     */
    public void setType(FieldTypeDefinition type) {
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
        FieldDefinition other = (FieldDefinition) o;
        // Two fields that differ only in being required are unequal.
        return required == other.required && Objects.equals(name, other.name) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, required, type);
    }
}
