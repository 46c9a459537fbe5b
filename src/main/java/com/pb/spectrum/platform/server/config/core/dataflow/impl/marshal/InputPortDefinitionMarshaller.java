/*
 * Writes one input port as an XML element whose name is fixed per instance. The element carries
 * the port id as an attribute, plus child elements for an optional channel reference, the label
 * and the port name. The builder creates one instance with "input_port" and calls it once per
 * port.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>InputPortDefinitionMarshaller</code> is responsible for converting
 * the InputPortDefinition to XML
 * 
 */
public class InputPortDefinitionMarshaller extends AbstractMarshaller
		implements Marshaller<DataflowInputPortDefinition>, PortDefinitionXML {

	/**
	 * The root element name
	 */
	private String rootElementName = null;

	/**
	 * Constructor
	 * 
	 * @param rootElementName
	 *            , the xml element name
	 */
	InputPortDefinitionMarshaller(String rootElementName) {
		// The element name comes from the caller, so one class can emit differently named port
		// elements.
		this.rootElementName = rootElementName;
	}

	/**
	 * Marshall the InputPortDefinition object
	 */
	@Override
	public void marshall(final DataflowInputPortDefinition port,
			final Node parentElement) throws MarshallerException {

		Element rootElement = addElement(parentElement, rootElementName);
		rootElement.setAttribute("id", port.getPortId());

		// Only the channel's id is written, as an idref. The unmarshaller resolves it back against
		// channels keyed by id, and a port without a channel simply has no channel element.
		if (port.getChannel() != null) {
			Element channelElement = addElement(rootElement, "channel", null);
			channelElement.setAttribute("idref", port.getChannel().getChannelId());
		}
		addElement(rootElement, "label", port.getLabel());
		addElement(rootElement, "port_name", port.getPortName());
	}

}
