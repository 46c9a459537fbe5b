/*
 * Rebuilds an output port from the element shape written by OutputPortDefinitionMarshaller: an id
 * attribute, port_name and label children, and an optional channel child. Channels are not rebuilt
 * from the XML. Instead, the channel's idref is looked up in a map from channel id to definition,
 * which OutputPortDefinitionBuilder fills from the channel set it is given.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;

import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OutputPortDefinitionUnmarshaller extends AbstractMarshaller implements
        Unmarshaller<DataflowOutputPortDefinition>, PortDefinitionXML
{
    private Map<String, DataflowChannelDefinition> channels = null;

    /***************************************************************************
     * Builds {@link DataflowOutputPortDefinition} objects, resolving channel
     * references against the given map.
     **************************************************************************/
    public OutputPortDefinitionUnmarshaller(Map<String, DataflowChannelDefinition> channels)
    {
        // A null map is replaced by an empty one, so unmarshall can look up ids without a null
        // check. A non-null map is kept by reference.
        if (channels != null)
        {
            this.channels = channels;
        }
        else
        {
            this.channels = Collections.emptyMap();
        }
    }

    @Override
    public DataflowOutputPortDefinition unmarshall(Node root) throws MarshallerException
    {
        DataflowOutputPortDefinition port = new DataflowOutputPortDefinition();

        port.setPortId(getNodeValue(root, "@id"));
        port.setPortName(getNodeValue(root, PORT_NAME));
        port.setLabel(getNodeValue(root, LABEL));

        Element channelNode = (Element) getNode(root, CHANNEL);
        if (channelNode != null)
        {
            String channelId = getNodeValue(channelNode, "@idref", "");
            // An idref missing from the map yields null. For example, "ch2" when only "ch1" was
            // supplied leaves the port with no channel rather than failing.
            DataflowChannelDefinition channel = channels.get(channelId);
            port.setChannel(channel);
        }

        return port;
    }
}
