package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DefinitionProperty;

import org.w3c.dom.Node;

/**
 * Unmarshaller for the DefinitionProperty class.
 *
 *
 */
public class DefinitionPropertyUnmarshaller extends AbstractMarshaller implements Unmarshaller<DefinitionProperty>, DefinitionPropertyXML {

    /**
     * Unmarshal the property from a node.
     *
     * @param rootNode Root Node
     * @return DefinitionProperty
     *
     * @throws MarshallerException If any error occurs while parsing the document
     */
    public DefinitionProperty unmarshall(Node rootNode) throws MarshallerException {

        DefinitionProperty prop = new DefinitionProperty();
        // Name and value are read as given. Nothing is trimmed here, unlike the transformer
        // settings.
        prop.setName(getNodeValue(rootNode, NAME));
        prop.setValue(getNodeValue(rootNode, VALUE));

        return prop;
    }
}
