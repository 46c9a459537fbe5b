package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DefinitionPropertyBuilder;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.InputPortDefinitionBuilder;

import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Deserializes the dataflow output elements in the dataflow file.
 */
public class DataflowOutputUnmarshaller50 extends DataflowInterfaceUnmarshaller50<DataflowOutputDefinition> {

    private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();
    private InputPortDefinitionBuilder inputPortDefinitionBuilder = new InputPortDefinitionBuilder();

    /**
     * The shared channel set is not copied; it is used to resolve the port this output connects
     * to.
     */
    protected Set<DataflowChannelDefinition> channels;

    /**
     * Constructor
     *
     * @param channels Set of channels that are related to this output
     */
    public DataflowOutputUnmarshaller50(Set<DataflowChannelDefinition> channels) {
        this.channels = channels;
    }

    /**
     * @see com.g1.cdq.util.xml.Unmarshaller#unmarshall(org.w3c.dom.Node)
     */
    @Override
    public DataflowOutputDefinition unmarshall(Node rootNode) throws MarshallerException {
        DataflowOutputDefinition output = new DataflowOutputDefinition();

        // Output element attributes
        output.setDataflowOutputId(getNodeValue(rootNode, "@id"));

        // Output element values
        output.setLabel(getNodeValue(rootNode, "label"));
        output.setInputPort(getInputPort(rootNode));

        // Output properties
        Element propertiesElement = (Element) getNode(rootNode, "properties");
        // Properties stay unset when the properties element is absent.
        if (propertiesElement != null) {
            output.setProperties(definitionPropertyBuilder.getProperties(propertiesElement));
        }

        // Fields definitions
        SchemaDefinition schema = output.getSchema();
        schema.setFields(getFields(rootNode));

        return output;
    }

    /**
     * Method to get the input port definition that this output is related to
     *
     * @param rootElement Need to pass this XML Node in so the builder can pull out the port id
     * @return DataflowInputPortDefinition with the appropriate values, or null unless exactly one port is found
     * @throws MarshallerException if there was an issue finding the port
     */
    private DataflowInputPortDefinition getInputPort(Node rootElement) throws MarshallerException {
        List<DataflowInputPortDefinition> ports = inputPortDefinitionBuilder.getInputPorts(rootElement, channels);

        // If the builder returns no ports, or more than one, the output is left with no port
        // instead of raising an error.
        return ((ports != null) && (ports.size() == 1)) ? ports.get(0) : null;
    }

}
