package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DefinitionProperty;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class for marshalling and unmarshalling dataflow properties.
 *
 *
 */
public class DefinitionPropertyBuilder extends AbstractMarshaller implements DefinitionPropertyXML {

    /**
     * Shared static instances are used by every builder. They hold no per-call fields in the code
     * shown.
     */
    private static final DefinitionPropertyMarshaller marshaller = new DefinitionPropertyMarshaller();
    private static final DefinitionPropertyUnmarshaller unmarshaller = new DefinitionPropertyUnmarshaller();

    /**
     * Marshals a set of definition property.
     *
     * @param parentElement
     * @param elementName The top level element type e.g. <properties>
     * @param props A map of the properties to marshal, can be null or empty
     * @throws MarshallerException
     */
    public void marshall(Element parentElement, String elementName, Map<String, String> props) throws MarshallerException {

        // The container element is always added, even when props is null or empty.
        Element propertiesElement = addElement(parentElement, elementName);

        // Marshal the dataflow properties.
        if (props != null) {
            // Iteration order follows the map's own ordering, so a HashMap gives no stable element
            // order.
            for (String key : props.keySet()) {
                DefinitionProperty property = new DefinitionProperty(key, props.get(key));
                marshaller.marshall(property, propertiesElement);
            }
        }
    }

    /**
     * Unmarshal the definition properties from an XML node.
     *
     * @param propsElement The XML parent node of the property elements
     * @return The map of properties, or an empty map if no child properties exist.
     * @throws MarshallerException
     */
    public Map<String, String> getProperties(Element propsElement) throws MarshallerException {

        Map<String, String> props = new HashMap<String, String>();

        if (propsElement != null) {
            // Duplicate property names collapse to one entry, with the later element winning.
            NodeList nodeList = getNodes(propsElement, PROPERTY);
            for (int i = 0; i < nodeList.getLength(); i++) {
                DefinitionProperty property = unmarshaller.unmarshall(nodeList.item(i));
                props.put(property.getName(), property.getValue());
            }
        }

        return props;
    }
}
