/*
 * A field type whose identity is its name alone, so two instances named "string" are equal and
 * hash alike.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.Objects;

/**
 * A field type known by its name alone, such as "string".
 */
public class ConcreteFieldTypeDefinition extends FieldTypeDefinition {

    private static final long serialVersionUID = 1L;

    private String name;

    public ConcreteFieldTypeDefinition() {
    }

    public ConcreteFieldTypeDefinition(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof keeps a subclass from equaling this class even when the
        // names match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(name, ((ConcreteFieldTypeDefinition) o).name);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, in line with equals treating two null names as equal.
        return Objects.hashCode(name);
    }
}
