package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/**
 * FieldTransformer XML constants
 */
public interface FieldTransformerDefinitionXML {
    // Child Elements
	
	/**
	 * The XML element identifier for the FieldTransformerDefinition
	 */
    public static final String FIELD_TRANSFORMER = "field_transformer";
	/**
	 * The XML element identifier for the name of the FieldTransformerDefinition
	 */
    public static final String NAME = "name";
	/**
	 * The XML element identifier for the settings for a FieldTransformerDefinition
	 */
    public static final String SETTINGS = "settings";
}
