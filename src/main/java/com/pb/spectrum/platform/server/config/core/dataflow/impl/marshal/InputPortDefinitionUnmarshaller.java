package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;

import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>InputPortDefinitionUnmarshaller</code> provides the method for converting the
 * XML element into an InputPortDefinition object
 * 
 */
public class InputPortDefinitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<DataflowInputPortDefinition>, PortDefinitionXML {

    /**
     * Map to link the port and the channel
     */
    private Map<String, DataflowChannelDefinition> channels = null;

    /**
     * Constructor
     * 
     * @param channels
     */
    public InputPortDefinitionUnmarshaller(
            final Map<String, DataflowChannelDefinition> channels) {
        // A null map is replaced with an empty one, so the lookups below never need a null check.
        this.channels = (channels != null ? channels : Collections
                .<String, DataflowChannelDefinition>emptyMap());
    }

    /**
     * Takes the node containing the InputPortDefinition information and creates
     * the object
     */
    @Override
    public DataflowInputPortDefinition unmarshall(final Node rootNode)
            throws MarshallerException {
        DataflowInputPortDefinition port = new DataflowInputPortDefinition();
        port.setPortId(getNodeValue(rootNode, "@id"));
        port.setPortName(getNodeValue(rootNode, "port_name"));
        port.setLabel(getNodeValue(rootNode, "label"));

        // The channel
        Element channelElement = (Element) getNode(rootNode, "channel");
        if (channelElement != null) {
            // Updated the port with the channel
            String channelId = getNodeValue(channelElement, "@idref", "");
            // An idref that matches no known channel leaves the port's channel set to null. It
            // does not raise an error.
            port.setChannel(channels.get(channelId));
        }
        return port;
    }

}
