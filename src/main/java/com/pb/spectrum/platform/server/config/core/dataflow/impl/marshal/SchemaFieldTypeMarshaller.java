/*
 * Writes a schema field type as a metadata element holding a name element, followed by one element
 * per field, each written into that same metadata element by a field marshaller.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaFieldTypeDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchemaFieldTypeMarshaller extends AbstractMarshaller implements Marshaller<FieldTypeDefinition>{

    private static final String METADATA_NAME_ELEMENT = "name";

    private static final String METADATA_ELEMENT = SchemaXML.METADATA;



    @Override
    public void marshall(FieldTypeDefinition object, Node parentElement) throws MarshallerException {
        // The cast throws ClassCastException for any other FieldTypeDefinition, so only schema
        // field types may be passed here.
        SchemaFieldTypeDefinition schemaFieldType = (SchemaFieldTypeDefinition) object;

        Element rootElement = addElement(parentElement, METADATA_ELEMENT);

        addElement(rootElement, METADATA_NAME_ELEMENT, schemaFieldType.getName());

        // One field marshaller is reused for every field, and the fields are appended in list
        // order after the name element.
        FieldMarshaller fieldMarshaller = new FieldMarshaller();
        for (FieldDefinition field : schemaFieldType.getFields()) {

            fieldMarshaller.marshall(field, rootElement);
        }
    }
}
