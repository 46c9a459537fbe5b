/*
 * Wraps one nullable description string in a mutable bean. Equality, hash and string form all
 * follow that one field, so two instances with the same text, or both with null, are equal.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import java.io.Serializable;
import java.util.Objects;

/**
 * The description of a resource connection type, as shown to the people who set up connections
 * of it.
 */
public class DescriptionMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;

    public DescriptionMetadata() {
    }

    public DescriptionMetadata(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof keeps a subclass instance from equalling
        // this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(description, ((DescriptionMetadata) o).description);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(description);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null description into the text "null" rather than returning null.
        return String.valueOf(description);
    }
}
