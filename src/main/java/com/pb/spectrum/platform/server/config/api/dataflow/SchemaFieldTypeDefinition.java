package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A field type that is itself a schema: a name and the fields it holds.
 */
public class SchemaFieldTypeDefinition extends FieldTypeDefinition {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, unlike SchemaDefinition, whose name starts as "rows".
     */
    private String name;
    private List<FieldDefinition> fields = new ArrayList<>();

    public SchemaFieldTypeDefinition() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The fields, in order; an empty list when none are set. */
    public List<FieldDefinition> getFields() {
        return fields;
    }

    /** Sets the fields; null clears them. */
    public void setFields(List<FieldDefinition> fields) {
        this.fields = fields == null ? new ArrayList<>() : fields;
    }

    public void addField(FieldDefinition field) {
        // Appends to the current list, which may be the one a caller passed to setFields, so that
        // caller sees the new field too.
        fields.add(field);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchemaFieldTypeDefinition other = (SchemaFieldTypeDefinition) o;
        // Field lists compare in order; the name must also match.
        return Objects.equals(name, other.name) && Objects.equals(fields, other.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fields);
    }
}
