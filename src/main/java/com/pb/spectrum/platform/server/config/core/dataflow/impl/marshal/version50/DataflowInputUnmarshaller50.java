package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DefinitionPropertyBuilder;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.OutputPortDefinitionBuilder;

import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Deserializes the dataflow input element in the XML.
 */
public class DataflowInputUnmarshaller50 extends DataflowInterfaceUnmarshaller50<DataflowInputDefinition> {

    private OutputPortDefinitionBuilder outputPortDefinitionBuilder = new OutputPortDefinitionBuilder();
    private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();

    /**
     * The shared channel set is not copied; it is used to resolve the port this input connects to.
     */
    protected Set<DataflowChannelDefinition> channels;

    /**
     * Constructor
     *
     * @param channels Set of channels that are related to this input
     */
    public DataflowInputUnmarshaller50(Set<DataflowChannelDefinition> channels) {
        this.channels = channels;
    }

    /**
     * @see com.g1.cdq.util.xml.Unmarshaller#unmarshall(org.w3c.dom.Node)
     */
    @Override
    public DataflowInputDefinition unmarshall(Node rootNode) throws MarshallerException {
        DataflowInputDefinition input = new DataflowInputDefinition();

        // Input element attributes
        input.setDataflowInputId(getNodeValue(rootNode, "@id"));

        // Input element values
        input.setLabel(getNodeValue(rootNode, "label"));
        input.setOutputPort(getOutputPort(rootNode));

        // Input properties
        Element propertiesElement = (Element) getNode(rootNode, "properties");
        if (propertiesElement != null) {
            // Properties stay unset when the properties element is absent.
            input.setProperties(definitionPropertyBuilder.getProperties(propertiesElement));
        }

        // Fields definitions
        SchemaDefinition schema = input.getSchema();
        schema.setFields(getFields(rootNode));

        return input;
    }

    /**
     * Method to get the output port definition that this input is related to
     *
     * @param rootElement Need to pass this XML Node in so the builder can pull out the port id
     * @return DataflowOutputPortDefinition with the appropriate values, or null unless exactly one port is found
     * @throws MarshallerException if there was an issue finding the port
     */
    private DataflowOutputPortDefinition getOutputPort(Node rootElement) throws MarshallerException {
        List<DataflowOutputPortDefinition> ports = outputPortDefinitionBuilder.getOutputPorts(rootElement, channels);

        // If the builder returns no ports, or more than one, the input is left with no port
        // instead of raising an error.
        return ((ports != null) && (ports.size() == 1)) ? ports.get(0) : null;
    }

}
