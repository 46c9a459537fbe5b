/*
 * Writes a channel definition as a "channel" element whose "id" attribute holds the channel id. It
 * nests a "field_transformers" element with one child per transformer, each written by a single
 * static FieldTransformerDefinitionMarshaller.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChannelDefinitionMarshaller extends AbstractMarshaller implements Marshaller<DataflowChannelDefinition>,ChannelDefinitionXML {

    private static final Marshaller fieldTransformerMarshaller = new FieldTransformerDefinitionMarshaller();


    @Override
    public void marshall(DataflowChannelDefinition channel, Node parentElement) throws MarshallerException {

        Element rootElement = addElement(parentElement, CHANNEL);
        rootElement.setAttribute(ID, channel.getChannelId());
        addFieldTransformerElement(rootElement, channel.getFieldTransformers());

    }

    private void addFieldTransformerElement(Element rootElement, List<FieldTransformerDefinition> fieldTransformerDefinitions) throws MarshallerException {
        // A null list writes no wrapper. An empty list still writes an empty "field_transformers"
        // element, which the unmarshaller reads back as an empty list, the same as a missing one.
        if(fieldTransformerDefinitions!=null) {
            Element transformersElement = addElement(rootElement,FIELD_TRANSFORMERS,null);
            for (FieldTransformerDefinition fieldTransformerDefinition : fieldTransformerDefinitions) {
                fieldTransformerMarshaller.marshall(fieldTransformerDefinition, transformersElement);
            }
        }
    }
}
