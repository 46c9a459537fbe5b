/*
 * Writes a schema as a metadata element holding a name child, followed by one child per field.
 * Each field is written by a FieldMarshaller directly under metadata, with no wrapper element
 * around the fields.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchemaDefinitionMarshaller extends AbstractMarshaller implements
        Marshaller<SchemaDefinition>, SchemaXML {

	@Override
	public void marshall(SchemaDefinition schemaDefinition, Node parent)
			throws MarshallerException {
		Element rootElement = addElement(parent, "metadata");
		addElement(rootElement, "name", schemaDefinition.getName());

		Marshaller<FieldDefinition> fieldMarshaller = new FieldMarshaller();
		for (FieldDefinition field : schemaDefinition.getFields()) {
			fieldMarshaller.marshall(field, rootElement);
		}
	}

}
