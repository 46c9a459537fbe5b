/*
 * Writes one output port as an XML element whose name is set once per instance, so one marshaller
 * can be reused for every port in a list. The port id goes in an id attribute, an optional channel
 * child carries only the channel's id as idref, and label and port_name children follow.
 * OutputPortDefinitionUnmarshaller reads the same names back and turns the idref into a channel
 * object.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OutputPortDefinitionMarshaller extends AbstractMarshaller implements Marshaller<DataflowOutputPortDefinition>,
        PortDefinitionXML
{
    /**
     * Set once by the constructor; OutputPortDefinitionBuilder passes
     * PortDefinitionXML.OUTPUT_PORT.
     */
    private String rootElementName = null;

    /***************************************************************************
     * Builds an output port element with the following structure:
     *
     * <pre>
     * &lt;rootElementName id='' &gt;
     *              &lt;channel idref='' / &gt;
     *              &lt;label/&gt;
     *              &lt;port_name/&gt;
     *      &lt;/rootElementName&gt;
     * </pre>
     **************************************************************************/
    OutputPortDefinitionMarshaller(String rootElementName)
    {
        this.rootElementName = rootElementName;
    }

    @Override
    public void marshall(DataflowOutputPortDefinition port, Node parent) throws MarshallerException
    {

        Element root = addElement(parent, rootElementName);

        root.setAttribute("id", port.getPortId());

        // A port with no channel gets no channel element at all, and the unmarshaller then leaves
        // its channel null.
        if (port.getChannel() != null)
        {
            Element channelElement = addElement(root, CHANNEL, null);

            channelElement.setAttribute("idref", port.getChannel()
                    .getChannelId());
        }

        addElement(root, LABEL, port.getLabel());
        addElement(root, PORT_NAME, port.getPortName());
    }
}
