/*
 * Writes a DataflowInputDefinition as an input element under a given parent node. The element gets
 * an id attribute, then the schema, label, output port and properties, in that order. It produces
 * the same shape that DataflowInputUnmarshaller reads.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataflowInputMarshaller extends DataflowInterfaceMarshaller
        implements
            Marshaller<DataflowInputDefinition>
{

    private Marshaller<DataflowOutputPortDefinition> portMarshaller;

    public DataflowInputMarshaller()
    {
        super();
        // The output port is written under the element name "output_port".
        portMarshaller = new OutputPortDefinitionMarshaller("output_port");
    }

    @Override
    public void marshall(DataflowInputDefinition input, Node parentElement) throws MarshallerException
    {
        Element rootElement = addElement(parentElement, "input");
        rootElement.setAttribute("id", input.getDataflowInputId());
        // No schema element is written when the input has no schema.
        addSchemaElement(rootElement, input.getSchema());
        addElement(rootElement, "label", input.getLabel());
        // No port element is written when the input has no output port.
        addOutputPortElement(rootElement, input.getOutputPort(), portMarshaller);
        addPropertiesElement(rootElement, "properties", input.getProperties());
    }
}
