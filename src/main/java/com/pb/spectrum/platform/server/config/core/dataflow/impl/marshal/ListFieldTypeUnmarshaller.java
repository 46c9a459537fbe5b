/*
 * Reads a list element by running the general field type unmarshaller over it to find the element
 * type, then wraps that type in a list definition.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.ListFieldTypeDefinition;

import org.w3c.dom.Node;

/**
 * Unmarshalls a list element into a list field type holding its element type.
 */
public class ListFieldTypeUnmarshaller extends AbstractMarshaller implements
		Unmarshaller<FieldTypeDefinition> {

	@Override
	public FieldTypeDefinition unmarshall(Node rootNode)
			throws MarshallerException {
		// If this node holds a nested list element, the result is a list of lists. With no type,
		// list or metadata child, the element type falls back to the default type.
		FieldTypeUnmarshaller unmarshaller = new FieldTypeUnmarshaller();
		FieldTypeDefinition type = unmarshaller.unmarshall(rootNode);

		ListFieldTypeDefinition listType = new ListFieldTypeDefinition();
		listType.setType(type);

		return listType;
	}

}
