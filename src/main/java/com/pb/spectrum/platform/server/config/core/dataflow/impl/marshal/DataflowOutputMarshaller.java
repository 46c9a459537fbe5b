package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Used to marshal out a Dataflow output definition.
 *
 */
public class DataflowOutputMarshaller extends DataflowInterfaceMarshaller implements Marshaller<DataflowOutputDefinition> {

    /**
     * An output owns exactly one input port, written under the INPUT_PORT element name.
     */
    private Marshaller<DataflowInputPortDefinition> marshaller;

    /**
     * Creates a dataflow output marshaller.
     */
    public DataflowOutputMarshaller() {
        marshaller = new InputPortDefinitionMarshaller(INPUT_PORT);
    }

    /**
     * Marshal a Dataflow output definition.
     *
     * @param output Dataflow output definition
     * @param parentElement Parent Element
     *
     * @throws MarshallerException If any error occurs while creating the document
     */
    public void marshall(DataflowOutputDefinition output, Node parentElement) throws MarshallerException {
        Element rootElement = addElement(parentElement, OUTPUT);
        // The id is written as an attribute. DataflowOutputUnmarshaller reads it back through
        // ID_ATTR.
        rootElement.setAttribute(ID, output.getDataflowOutputId());

        addSchemaElement(rootElement, output.getSchema());
        // Schema, port, label and properties are written in this order inside the output element.
        addInputPortElement(rootElement, output.getInputPort(), marshaller);
        addElement(rootElement, LABEL, output.getLabel());
        // An empty properties element is still written when the output has none, because
        // DefinitionPropertyBuilder always adds the container.
        addPropertiesElement(rootElement, PROPERTIES, output.getProperties());
    }
}
