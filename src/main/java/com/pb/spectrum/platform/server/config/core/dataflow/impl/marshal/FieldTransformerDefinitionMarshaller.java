package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Marshaller for the FieldTransformerDefinition class.
 *
 */
public class FieldTransformerDefinitionMarshaller extends AbstractMarshaller implements Marshaller<FieldTransformerDefinition>,
                                                                                              FieldTransformerDefinitionXML {

    /**
     * Marshal a field transformer definition.
     *
     * @param fieldTransformerDefinition Field transformer definition
     * @param parentElement Parent Element
     *
     * @throws MarshallerException If any error occurs while creating the document
     */
    public void marshall(FieldTransformerDefinition fieldTransformerDefinition, Node parentElement) throws MarshallerException {
        // Settings are written as CDATA so that free-form content keeps its characters. The
        // unmarshaller trims it on read.
        Element rootElement = addElement(parentElement, "field_transformer");
        addElement(rootElement, "name", fieldTransformerDefinition.getName());
        Element settingsElement = addElement(rootElement, "settings");
        addCDATASection(settingsElement, fieldTransformerDefinition.getSettings());
    }
}
