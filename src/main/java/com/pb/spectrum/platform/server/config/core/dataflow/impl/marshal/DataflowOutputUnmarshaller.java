package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;

import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unmarshaller for Dataflow Outputs.
 *
 */
public class DataflowOutputUnmarshaller extends DataflowInterfaceUnmarshaller<DataflowOutputDefinition> {

    private DefinitionPropertyBuilder definitionPropertyBuilder;
    private InputPortDefinitionBuilder inputPortDefinitionBuilder;

    /**
     * Channels are passed to the port builder so that ports can be resolved against them. The set
     * is held by reference as given.
     */
    protected Set<DataflowChannelDefinition> channels;

    /**
     * Creates a DataflowOutputUnmarshaller
     *
     * @param channels
     */
    public DataflowOutputUnmarshaller(Set<DataflowChannelDefinition> channels) {
        definitionPropertyBuilder = new DefinitionPropertyBuilder();
        inputPortDefinitionBuilder = new InputPortDefinitionBuilder();
        this.channels = channels;
    }

    /**
     * Unmarshal the output XML document.
     *
     * @param rootNode Root Node
     * @return Transformed Object
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    public DataflowOutputDefinition unmarshall(Node rootNode) throws MarshallerException {
        DataflowOutputDefinition output = new DataflowOutputDefinition();

        // ID_ATTR reads the id attribute, matching how DataflowOutputMarshaller writes it.
        output.setDataflowOutputId(this.getNodeValue(rootNode, ID_ATTR));
        output.setLabel(this.getNodeValue(rootNode, LABEL));
        output.setInputPort(this.getInputPort(rootNode));

        // A missing properties element leaves the output's properties unset rather than setting an
        // empty map.
        Element propertiesElement = (Element)this.getNode(rootNode, PROPERTIES);
        if (propertiesElement != null) {
            output.setProperties(definitionPropertyBuilder.getProperties(propertiesElement));
        }

        // The schema is read from a metadata element.
        output.setSchema(this.getSchema(this.getNode(rootNode, "metadata")));

        return output;
    }

    /**
     * Retrieve the input port.
     *
     * @param rootElement Root Node
     * @return Input Port Definition, or null unless exactly one port is found
     * @throws MarshallerException If an error occurs while parsing the document
     */
    private DataflowInputPortDefinition getInputPort(Node rootElement) throws MarshallerException {
        List<DataflowInputPortDefinition> ports = inputPortDefinitionBuilder.getInputPorts(rootElement, channels);
        // Zero ports, several ports, or a null list all give null. Only a single port is accepted.
        return ports != null && ports.size() == 1 ? ports.get(0) : null;
    }
}
