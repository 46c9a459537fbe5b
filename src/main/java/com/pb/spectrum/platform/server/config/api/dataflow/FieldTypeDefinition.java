package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;

/**
 * The type of a field: a named concrete type, a list of another type, or a nested schema.
 */
public abstract class FieldTypeDefinition implements Serializable {

    /**
     * Subtypes tell each other apart by class in equals, not by name.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @return the name of the type
     */
    public abstract String getName();
}
