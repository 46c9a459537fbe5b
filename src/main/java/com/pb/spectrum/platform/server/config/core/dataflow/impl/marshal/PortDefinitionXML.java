package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/*******************************************************************************
 * XML Constants for ports.
 ******************************************************************************/
public interface PortDefinitionXML extends BaseXML
{

    /***************************************************************************
     * The Dataflow Input Port root element.
     **************************************************************************/
    public static final String INPUT_PORT = "input_port";

    /***************************************************************************
     * The Dataflow Output Port root element.
     **************************************************************************/
    public static final String OUTPUT_PORT = "output_port";

    /***************************************************************************
     * An element that contains attribute about a channel that a port references.
     **************************************************************************/
    public static final String CHANNEL = "channel";

    /***************************************************************************
     * The label element of a port.
     **************************************************************************/
    public static final String LABEL = "label";

    /***************************************************************************
     * The port name element of a port.
     **************************************************************************/
    public static final String PORT_NAME = "port_name";

    /***************************************************************************
     * An element that contains a list of column mappings.
     **************************************************************************/
    public static final String COLUMN_MAPPINGS = "column_mappings";
}
