/*
 * Reads a field type from an element's text. It always yields a ConcreteFieldTypeDefinition,
 * whatever kind of definition was written.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.ConcreteFieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;

import org.w3c.dom.Node;

public class ConcreteFieldTypeUnmarshaller extends AbstractMarshaller implements Unmarshaller<FieldTypeDefinition> {

    @Override
    public FieldTypeDefinition unmarshall(Node element) throws MarshallerException {
        // Surrounding whitespace is dropped, so "  string\n" becomes "string".
        String name = element.getTextContent().trim();

        return new ConcreteFieldTypeDefinition(name);
    }
}
