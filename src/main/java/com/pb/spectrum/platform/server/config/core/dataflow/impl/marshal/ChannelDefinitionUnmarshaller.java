/*
 * Rebuilds a DataflowChannelDefinition from a "channel" element. The "id" attribute becomes the
 * channel id, and each "field_transformer" child under "field_transformers" is read by
 * FieldTransformerDefinitionUnmarshaller, in document order.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChannelDefinitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<DataflowChannelDefinition>, ChannelDefinitionXML {



    @Override
    public DataflowChannelDefinition unmarshall(Node rootNode) throws MarshallerException {

        DataflowChannelDefinition channel = new DataflowChannelDefinition();

        // The cast requires the node to be an Element. Under DOM a missing attribute yields an
        // empty string, not null.
        channel.setChannelId(((Element)rootNode).getAttribute(ID));
        List<FieldTransformerDefinition> fieldTransformerDefinitions =unmarshallTransformers(rootNode);

        channel.setFieldTransformers(fieldTransformerDefinitions);

        return channel;
    }



    /**
     * Returns a new list in every case, never null. A channel written with a null transformer list
     * therefore comes back with an empty list.
     */
    protected List<FieldTransformerDefinition> unmarshallTransformers(Node rootElement) throws MarshallerException {
        List<FieldTransformerDefinition> transformerDefinitions = new ArrayList<>();
        Element transformersElement = (Element)getNode(rootElement,FIELD_TRANSFORMERS);
        if(transformersElement!=null){
            Unmarshaller transformerUnmarshaller = new FieldTransformerDefinitionUnmarshaller();
            // The child name is written literally here rather than taken from
            // ChannelDefinitionXML.
            NodeList nodeList = getNodes(transformersElement,"field_transformer");
            if(nodeList!=null){
                for (int i = 0; i < nodeList.getLength(); i++) {
                    transformerDefinitions.add((FieldTransformerDefinition) transformerUnmarshaller.unmarshall(nodeList.item(i)));
                }
            }
            return transformerDefinitions;

        } else {
            return new ArrayList<>();
        }
    }


}
