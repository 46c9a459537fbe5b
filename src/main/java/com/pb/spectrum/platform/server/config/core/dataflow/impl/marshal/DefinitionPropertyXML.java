package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/**
 * Properties (name-value pairs) that are associated with dataflow channels,
 * inputs and outputs.
 *
 *
 */
public interface DefinitionPropertyXML {

    /**
     * Element names shared by the property marshaller and unmarshaller. Changing them breaks
     * reading of existing XML.
     */
    public static final String PROPERTY  = "property";
    public static final String NAME      = "name";
    public static final String VALUE     = "value";

}
