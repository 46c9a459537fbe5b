/*
 * Reads a schema back from a node: its name child and every field child. Each field becomes a
 * FieldDefinition through one FieldUnmarshaller, which is created with the instance and reused for
 * all fields.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaDefinitionUnmarshaller extends AbstractMarshaller implements
        Unmarshaller<SchemaDefinition>, SchemaXML {

	private Unmarshaller<FieldDefinition> fieldUnmarshaller;

    public SchemaDefinitionUnmarshaller() {
    	fieldUnmarshaller = new FieldUnmarshaller();
    }

    @Override
	public SchemaDefinition unmarshall(Node parent) throws MarshallerException {

    	SchemaDefinition schema = new SchemaDefinition();

    	// "rows" is passed as the fallback, so it becomes the name when the node has no name
    	// child.
    	String name = getNodeValue(parent, "name", "rows");
    	schema.setName(name);

        List<FieldDefinition> fields = new ArrayList<>();

        NodeList nodeList = getNodes(parent, "field");

        // Fields are added in the order getNodes returns them; with no field children the schema
        // gets an empty list.
        for (int i = 0; i < nodeList.getLength(); ++i) {
            Element currentNode = (Element) nodeList.item(i);
            fields.add(fieldUnmarshaller.unmarshall(currentNode));
        }

        schema.setFields(fields);

        return schema;
    }

}
