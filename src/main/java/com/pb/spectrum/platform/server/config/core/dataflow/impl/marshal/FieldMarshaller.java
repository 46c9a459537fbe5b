/*
 * Writes a field definition as a field element with name and required children, then passes the
 * field's type to a type marshaller that appends its own element inside the same field.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Used to marshal out a Field.
 *
 */
public class FieldMarshaller extends AbstractMarshaller implements Marshaller<FieldDefinition>, FieldXML {

    /**
     * {@inheritDoc}
     */
    public void marshall(FieldDefinition field, Node parentElement) throws MarshallerException {
        Element rootElement = addElement(parentElement, "field");
        addElement(rootElement, "name", field.getName());
        // The boolean is written in its text form, true or false.
        addElement(rootElement, "required", String.valueOf(field.isRequired()));

        FieldTypeMarshaller fieldTypeMarshaller = new FieldTypeMarshaller();
        fieldTypeMarshaller.marshall(field.getType(), rootElement);
    }
}
