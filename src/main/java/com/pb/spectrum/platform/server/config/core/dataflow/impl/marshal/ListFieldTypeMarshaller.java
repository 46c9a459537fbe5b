package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.ListFieldTypeDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Marshalls a list field type, wrapping its element type in a list element.
 */
public class ListFieldTypeMarshaller extends AbstractMarshaller 
                                     implements Marshaller<FieldTypeDefinition> {
    /**
     * The identifier for the type of the field
     */
    public final static String FIELD_TYPE = "list";

    /**
     * Marshalls the object into XML
     */
    @Override
    public void marshall(FieldTypeDefinition object, Node parent)
                                             throws MarshallerException {
        // Callers must pass a ListFieldTypeDefinition; any other type throws ClassCastException.
        ListFieldTypeDefinition f = (ListFieldTypeDefinition) object;
        Element root = addElement(parent, FIELD_TYPE);
        FieldTypeDefinition type = f.getType();
        FieldTypeMarshaller marshaller = new FieldTypeMarshaller();
        // The element type is written inside the list element through the general dispatcher, so
        // nested lists recurse naturally.
        marshaller.marshall(type, root);
    }
}
