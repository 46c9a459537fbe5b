package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/**
 * Constants for the FieldDefinition objects
 */
public interface FieldXML {
    /**
     * The identifier for the field in the document element
     */
    static final String FIELD = "field";
    /**
     * Identifier for the name of the field 
     */
    static final String NAME = "name";
    /**
     * Indicates if the field is required.
     */
    static final String REQUIRED = "required";
    // There are no attributes for the parent field definition

}
