/*
 * Picks the marshaller that matches the runtime class of a field type definition and hands it the
 * same parent node. List types come back through this dispatcher for their element type. A fresh
 * delegate is built on each call, so no state is shared between calls.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.ConcreteFieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.ListFieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaFieldTypeDefinition;

import org.w3c.dom.Node;

/**
 * Delegates marshalling of a field type to the marshaller for its concrete kind.
 */
public class FieldTypeMarshaller implements Marshaller<FieldTypeDefinition> {

    /* (non-Javadoc)
     * @see com.g1.cdq.util.xml.Marshaller#marshall(java.lang.Object, org.w3c.dom.Node)
     */
    @Override
    public void marshall(FieldTypeDefinition ft, Node parent)
                                             throws MarshallerException {
        // Checked in the order concrete, list, schema, so an object that matched more than one
        // would go to the first.
        if (ft instanceof ConcreteFieldTypeDefinition) {
            Marshaller<FieldTypeDefinition> m = new ConcreteFieldTypeMarshaller();
            m.marshall(ft, parent);
        } else if (ft instanceof ListFieldTypeDefinition) {
            Marshaller<FieldTypeDefinition> m = new ListFieldTypeMarshaller();
            m.marshall(ft, parent);
        } else if (ft instanceof SchemaFieldTypeDefinition) {
            Marshaller<FieldTypeDefinition> m = new SchemaFieldTypeMarshaller();
            m.marshall(ft, parent);
        } else {
            // A null definition fails every instanceof test and ends here, as does any other
            // subclass; the message includes the offending value.
            throw new IllegalArgumentException("Invalid FieldType type: " + ft);
        }
    }

}
