package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;

import org.w3c.dom.Node;

/**
 * Unmarshaller for the FieldTransformerDefinition class.
 *
 *
 */
public class FieldTransformerDefinitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<FieldTransformerDefinition>,
                                                                                                FieldTransformerDefinitionXML {

    /**
     * Unmarshal the field transformer definition from a node.
     *
     * @param rootNode Root Node
     * @return FieldTransformerDefinition
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    public FieldTransformerDefinition unmarshall(Node rootNode) throws MarshallerException {

        FieldTransformerDefinition transformerDefinition = new FieldTransformerDefinition();
        transformerDefinition.setName(getNodeValue(rootNode, "name"));
        String settings = getNodeValue(rootNode, "settings");
        // Trimming removes the whitespace around the CDATA text. A missing settings element stays
        // null.
        transformerDefinition.setSettings(settings != null ? settings.trim() : null);

        return transformerDefinition;
    }
}
