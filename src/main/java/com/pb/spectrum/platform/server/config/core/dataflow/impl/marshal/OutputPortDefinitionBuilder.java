package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes and reads lists of dataflow output ports. Writing wraps the ports in a named parent
 * element; reading resolves each port's channel reference against a caller-supplied channel set.
 */
public class OutputPortDefinitionBuilder extends AbstractMarshaller
{

    /***************************************************************************
     * Builds an XML element based on a List of Port objects.
     *
     * @param parentElementName
     *            parent element name.
     *            &lt;parentElementName&gt;ports&lt;/parentElementName&gt;
     * @param ports
     *            List of ports to build.
     * @param root
     *            the root element to built the port details in.
     **************************************************************************/
    void marshallOutput(String parentElementName, List<DataflowOutputPortDefinition> ports, Element root) throws MarshallerException
    {
        // The wrapper element is added even when the port list is null, so a null list yields an
        // empty parent element rather than none.
        Element portsElement = addElement(root, parentElementName);
        updateElementWithPorts(portsElement, PortDefinitionXML.OUTPUT_PORT, ports);
    }

    /***************************************************************************
     * Populates parent node with the given ports.
     *
     * @param parent
     *            the node that we want to populate with the given ports.
     * @param elementName
     *            the element name of each port element.
     * @param ports
     *            list of ports to populate parent node with.
     *
     * @throws MarshallerException
     *             thrown if {@link OutputPortDefinitionMarshaller} throws
     **************************************************************************/
    private void updateElementWithPorts(Element parent, String elementName,
            List<DataflowOutputPortDefinition> ports) throws MarshallerException
    {
        // If the port list is null, no ports are added to the node that was passed in.
        if (ports != null)
        {
            // One marshaller serves every port in the list, since it holds only the element name.
            OutputPortDefinitionMarshaller marshaller = new OutputPortDefinitionMarshaller(
                    elementName);

            for (DataflowOutputPortDefinition port : ports)
            {
                // Ports are appended in list order, which is the order the reader later returns
                // them in.
                marshaller.marshall(port, parent);
            }
        }
    }

    /***************************************************************************
     * Builds a list of output ports.
     *
     * @param ports
     *            the element to receive the extracted ports.  The element must 
     *            have the following structure:
     *          &lt;root&gt;
     *              &lt;output_port .../&gt;
     *              ...
     *              &lt;output_port .../&gt;
     *          &lt;/root&gt;
     *            
     * @param channels
     *            the channels the ports reference. this can be null.
     * @return a list of {@link DataflowOutputPortDefinition} objects.
     *
     * @throws MarshallerException
     *             thrown if {@link OutputPortDefinitionUnmarshaller} throws
     **************************************************************************/
    public List<DataflowOutputPortDefinition> getOutputPorts(Node ports,
            Set<DataflowChannelDefinition> channels) throws MarshallerException
    {
        // Reads only children named output_port; other child elements of the given node are
        // ignored.
        return getOutputPorts(ports, PortDefinitionXML.OUTPUT_PORT, channels);
    }

    /***************************************************************************
     * Builds a list of output ports.
     *
     * @param ports
     *            the element to receive the extracted ports.  The element must 
     *            have the following structure:
     *          &lt;root&gt;
     *              &lt;xxx_port .../&gt;
     *              ...
     *              &lt;xxx_port .../&gt;
     *          &lt;/root&gt;
     * @param portElementName
     *            name of the port element (port, output_port, input_port)
     * @param channels
     *            the channels the ports reference. this can be null.
     * @return a list of {@link DataflowOutputPortDefinition} objects.
     *
     * @throws MarshallerException
     *             thrown if {@link OutputPortDefinitionUnmarshaller} throws
     **************************************************************************/
    private List<DataflowOutputPortDefinition> getOutputPorts(Node ports, String portElementName,
            Set<DataflowChannelDefinition> channels) throws MarshallerException
    {
        // Channels are indexed by id so each port's idref resolves with one lookup. If two
        // channels share an id, the one iterated last wins.
        Map<String, DataflowChannelDefinition> channelDefinitionMap = new HashMap<String, DataflowChannelDefinition>();

        if (channels != null)
        {
            for (DataflowChannelDefinition channelDefinition : channels)
            {
                channelDefinitionMap.put(channelDefinition.getChannelId(), channelDefinition);
            }
        }

        // The map is passed even when empty, so ports that name a channel come back with a null
        // channel rather than failing.
        OutputPortDefinitionUnmarshaller unmarshaller = new OutputPortDefinitionUnmarshaller(channelDefinitionMap);

        List<DataflowOutputPortDefinition> portList = new ArrayList<>();

        // The element can be null.  If it is null, then an empty list is desired.
        if (ports != null)
        {
            NodeList nodeList =  getNodes(ports, portElementName);

            for (int i = 0; i < nodeList.getLength(); ++i)
            {
                // Each result keeps document order; a port whose idref matches no known channel
                // gets a null channel.
                portList.add(unmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return portList;
    }
}
