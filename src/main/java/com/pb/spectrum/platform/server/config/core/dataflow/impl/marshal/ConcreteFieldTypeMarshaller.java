/*
 * Writes a field type as a "type" element appended to the parent, whose text is the type's name;
 * only getName is written.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;

import org.w3c.dom.Node;

public class ConcreteFieldTypeMarshaller extends AbstractMarshaller implements Marshaller<FieldTypeDefinition> {

    public static final String FIELD_TYPE = "type";

    @Override
    public void marshall(FieldTypeDefinition object, Node parentElement) throws MarshallerException {
        addElement(parentElement,FIELD_TYPE, object.getName());
    }
}
