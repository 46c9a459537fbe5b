/*
 * A serializable bean for one field rename whose equality and hash both rest on the pair of names,
 * so mappings compare by value in lists and sets.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.Objects;

/**
 * Renames one field on a channel: the original name and the new one.
 */
public class ColumnMappingDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalName;
    private String newName;

    public ColumnMappingDefinition() {
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColumnMappingDefinition other = (ColumnMappingDefinition) o;
        // Both names must match, and two nulls count as equal: "Name" to "A" differs from "Name"
        // to "B", while two unset mappings are equal.
        return Objects.equals(originalName, other.originalName) && Objects.equals(newName, other.newName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(originalName, newName);
    }
}
