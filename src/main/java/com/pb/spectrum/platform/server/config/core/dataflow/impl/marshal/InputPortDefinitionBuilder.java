package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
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
 * The <code>InputPortDefinitionBuilder</code> provides methods for
 * retrieving input port definition objects from XML or to create the XML from
 * the input port objects.
 */
public class InputPortDefinitionBuilder extends AbstractMarshaller {


	/**
	 * Marshall a list of input ports
	 * 
	 * @param parentElementName
	 *            , the name of the parent element
	 * @param dataflowPorts
	 *            , the collection of dataflow ports
	 * @param rootNode
	 *            , the node to update
	 * @throws MarshallerException
	 */
	void marshallInput(final String parentElementName,
			final List<DataflowInputPortDefinition> dataflowPorts,
			final Element rootNode) throws MarshallerException {

		// The wrapper element is always added, so a null or empty port list still produces an
		// empty parent element.
		Element portElement = addElement(rootNode, parentElementName);
		updateElementWithPorts(portElement, "input_port", dataflowPorts);
	}

	/**
	 * Marshal the port data into the xml element
	 * 
	 * @param portElement
	 *            , the port element to update
	 * @param portElementName
	 *            , the port element name
	 * @param dataflowPorts
	 *            , the collection of ports to marshal
	 * @throws MarshallerException
	 */
	private void updateElementWithPorts(final Element portElement,
			final String portElementName,
			final List<DataflowInputPortDefinition> dataflowPorts)
			throws MarshallerException {

		// A null port list is treated the same as an empty one. One marshaller instance is reused
		// for every port because it holds only the element name.
		if (dataflowPorts != null) {
			InputPortDefinitionMarshaller m = 
				new InputPortDefinitionMarshaller(portElementName);
			for (DataflowInputPortDefinition port : dataflowPorts) {
				m.marshall(port, portElement);
			}
		}
	}

	/**
	 * Build the list of input ports
	 * 
	 * @param portsNode
	 *            , the port node including the attributes and all the port data
	 * @param channels
	 *            , the collection of channels
	 * @return a list of input port definitions
	 * @throws MarshallerException
	 *             , when an error occurs during retrieval of values
	 */
	public List<DataflowInputPortDefinition> getInputPorts(
			final Node portsNode, final Set<DataflowChannelDefinition> channels)
			throws MarshallerException {
		return getInputPorts(portsNode, "input_port", channels);
	}

	/**
	 * Build the list of input ports
	 * 
	 * @param portsNode
	 *            , the port node including the attributes and all the port data
	 * @param portElementName
	 *            , the port element name ('output_port' or 'input_port')
	 * @param channels
	 *            , the collection of channels
	 * @return a list of input port definitions
	 * @throws MarshallerException
	 *             , when an error occurs during retrieval of values
	 */
	private List<DataflowInputPortDefinition> getInputPorts(
			final Node portsNode, final String portElementName,
			final Set<DataflowChannelDefinition> channels)
			throws MarshallerException {

		// Channels are indexed by channel id so that each port's idref can be resolved. If two
		// channels share an id, the one iterated last replaces the earlier one.
		Map<String, DataflowChannelDefinition> dfChannels = 
			new HashMap<String, DataflowChannelDefinition>();
		if (channels != null) {
			for (DataflowChannelDefinition dfChannel : channels) {
				dfChannels.put(dfChannel.getChannelId(), dfChannel);
			}
		}

		InputPortDefinitionUnmarshaller unmarshaller = 
			new InputPortDefinitionUnmarshaller(dfChannels);

		List<DataflowInputPortDefinition> dataflowPorts = 
			new ArrayList<DataflowInputPortDefinition>();
		// A null ports node gives an empty list, never null. Ports keep the order in which they
		// appear in the document.
		if (portsNode != null) {
			NodeList portElements = getNodes(portsNode, portElementName);
			for (int i = 0; i < portElements.getLength(); ++i) {
				DataflowInputPortDefinition port = 
					unmarshaller.unmarshall(portElements.item(i));
				dataflowPorts.add(port);
			}
		}
		return dataflowPorts;
	}


	/**
	 * Create a list of output ports
	 * 
	 * @param portsNode
	 *            , the port node including the attributes and all the port data
	 * @param portElementName
	 *            , the port element name ('output_port' or 'input_port')
	 * @param channels
	 *            , the collection of channels
	 * @return a list of output port definitions
	 * @throws MarshallerException
	 *             , when an error occurs during retrieval of values from the
	 *             xml
	 */
	@SuppressWarnings("unused")
	private List<DataflowOutputPortDefinition> getOutputPorts(
			final Node portsNode, final String portElementName,
			final Set<DataflowChannelDefinition> channels)
			throws MarshallerException {

		// Same channel indexing as for input ports, so idref resolution behaves the same for both
		// port kinds.
		Map<String, DataflowChannelDefinition> dfChannels = 
			new HashMap<String, DataflowChannelDefinition>();
		if (channels != null) {
			for (DataflowChannelDefinition dfChannel : channels) {
				dfChannels.put(dfChannel.getChannelId(), dfChannel);
			}
		}

		OutputPortDefinitionUnmarshaller unmarshaller = 
			new OutputPortDefinitionUnmarshaller(dfChannels);

		List<DataflowOutputPortDefinition> dataflowPorts = 
			new ArrayList<DataflowOutputPortDefinition>();
		// Same rules as for input ports: a null node gives an empty list, and document order is
		// preserved.
		if (portsNode != null) {
			NodeList portElements = getNodes(portsNode, portElementName);
			for (int i = 0; i < portElements.getLength(); ++i) {
				DataflowOutputPortDefinition port = 
					unmarshaller.unmarshall(portElements.item(i));
				dataflowPorts.add(port);
			}
		}
		return dataflowPorts;
	}

}
