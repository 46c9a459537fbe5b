/*
 * Reads one input element into a DataflowInputDefinition. It takes the id attribute, the label, an
 * optional properties element and a schema built from the metadata child. The output port is
 * resolved by OutputPortDefinitionBuilder against the channels read at the dataflow level.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;

import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataflowInputUnmarshaller extends DataflowInterfaceUnmarshaller<DataflowInputDefinition>
{
    private OutputPortDefinitionBuilder outputPortDefinitionBuilder = new OutputPortDefinitionBuilder();
    private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();

    /**
     * The channel set passed in by the dataflow unmarshaller. Output ports are resolved against
     * it.
     */
    protected Set<DataflowChannelDefinition> channels = null;

    public DataflowInputUnmarshaller(Set<DataflowChannelDefinition> channels)
    {
        this.channels = channels;
    }

    @Override
    public DataflowInputDefinition unmarshall(Node rootNode) throws MarshallerException
    {
        DataflowInputDefinition input = new DataflowInputDefinition();
        input.setDataflowInputId(getNodeValue(rootNode, "@id"));
        input.setLabel(getNodeValue(rootNode, "label"));
        input.setOutputPort(getOutputPort(rootNode));

        Element propertiesElement = (Element) getNode(rootNode, "properties");
        // Without a properties element, the definition keeps whatever properties it was created
        // with.
        if (propertiesElement != null)
        {
            input.setProperties(definitionPropertyBuilder.getProperties(propertiesElement));
        }
        // Whatever getNode returns for metadata is handed directly to the schema unmarshaller.
        input.setSchema(getSchema(getNode(rootNode, "metadata")));

        return input;
    }

    private DataflowOutputPortDefinition getOutputPort(Node rootElement) throws MarshallerException
    {
        List<DataflowOutputPortDefinition> ports = outputPortDefinitionBuilder.getOutputPorts(rootElement, channels);
        // Exactly one port is expected. If the builder returns none, more than one, or null, the
        // input gets a null port and no error is raised.
        return (ports != null && ports.size() == 1) ? ports.get(0) : null;
    }

}
