package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.Objects;

/**
 * A field type that is a list; the type of its elements is held as another field type.
 */
public class ListFieldTypeDefinition extends FieldTypeDefinition {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "list";

    /**
     * Null until set; setting another list type here gives a list of lists.
     */
    private FieldTypeDefinition type;

    public ListFieldTypeDefinition() {
    }

    /**
     * @return "list", whatever the element type
     */
    @Override
    public String getName() {
        return NAME;
    }

    /** The type of the elements. */
    public FieldTypeDefinition getType() {
        return type;
    }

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
        // Only the element type is compared, since every list answers the same name.
        return Objects.equals(type, ((ListFieldTypeDefinition) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }
}
