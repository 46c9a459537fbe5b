package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DefinitionProperty;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Marshaller for the DefinitionProperty.
 *
 *
 */
public class DefinitionPropertyMarshaller extends AbstractMarshaller implements Marshaller<DefinitionProperty>, DefinitionPropertyXML {

    /**
     * Marshal a Definition Property.
     *
     * @param prop Definition Property
     * @param parentElement Parent Element
     *
     * @throws MarshallerException If any error occurs while creating the document
     */
    public void marshall(DefinitionProperty prop, Node parentElement) throws MarshallerException {

        // The name is written as element text. The value goes into a CDATA section so that markup
        // characters in it survive unescaped.
        Element rootElement = addElement(parentElement, PROPERTY);
        addElement(rootElement, NAME, prop.getName());

        Element valueElement = addElement(rootElement, VALUE);
        addCDATASection(valueElement, prop.getValue());
    }
}
