package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fields that flow through a dataflow input or output, under a schema name.
 */
public class SchemaDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of a schema that was given none. */
    private static final String DEFAULT_NAME = "rows";

    /**
     * The default applies only to a new instance; setName(null) stores null.
     */
    private String name = DEFAULT_NAME;
    private List<FieldDefinition> fields = new ArrayList<>();

    public SchemaDefinition() {
    }

    /** The name; "rows" until one is set. */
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchemaDefinition other = (SchemaDefinition) o;
        // Field lists compare in order, so the same fields reordered make a different schema.
        return Objects.equals(name, other.name) && Objects.equals(fields, other.fields);
    }

    @Override
    public int hashCode() {
        // Hashes the mutable name and fields; changing either while the schema is in a hash set
        // makes lookups miss it.
        return Objects.hash(name, fields);
    }
}
