/*
 * Holds the element and attribute names that the dataflow input and output marshallers and
 * unmarshallers share, so written and read XML agree.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/**
 * XML elements used for describing/unmarshalling dataflow inputs and outputs.
 *
 */
public interface DataflowInterfaceXML {
    public final static String INPUT             = "input";
    public final static String OUTPUT            = "output";
    public final static String ID                = "id";
    /**
     * The output unmarshaller reads the id through this name, matching the plain id attribute that
     * the output marshaller sets.
     */
    public final static String ID_ATTR           = "@" + ID;
    public final static String LABEL             = "label";
    public final static String INPUT_PORT        = "input_port";
    public final static String OUTPUT_PORT       = "output_port";
    public final static String PROPERTIES        = "properties";

}
