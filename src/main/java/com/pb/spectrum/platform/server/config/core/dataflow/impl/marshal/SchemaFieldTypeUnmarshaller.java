/*
 * Rebuilds a schema field type from an element. Its name comes from the name child, and each other
 * child element is read as a field definition in document order and added to the type.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaFieldTypeDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaFieldTypeUnmarshaller extends AbstractMarshaller implements Unmarshaller<FieldTypeDefinition> {
    private static final String NAME_ELEMENT = "name";

    @Override
    public FieldTypeDefinition unmarshall(Node element) throws MarshallerException {
        // The type starts empty, so an element with no field children yields a type with only a
        // name.
        SchemaFieldTypeDefinition schemaFieldType = new SchemaFieldTypeDefinition();
        schemaFieldType.setName(getStringValue(element, NAME_ELEMENT));

        Unmarshaller unmarshaller = new FieldUnmarshaller();
        // The loop skips the name child, and any other child element, whatever its tag, is treated
        // as a field.
        NodeList nodeList = getNodes(element, "*");
        for (int i = 0; i < nodeList.getLength(); i++) {
            // The cast assumes every returned node is an Element.
            Element childElement = (Element) nodeList.item(i);
            if (!childElement.getNodeName().equals(NAME_ELEMENT)) {
                FieldDefinition field = (FieldDefinition) unmarshaller.unmarshall(childElement);
                schemaFieldType.addField(field);
            }
        }
        return schemaFieldType;
    }
}
