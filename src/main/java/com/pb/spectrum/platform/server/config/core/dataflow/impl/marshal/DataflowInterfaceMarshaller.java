package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Base class for marshalling Dataflow interfaces (input, output and port definitions).
 */
public abstract class DataflowInterfaceMarshaller extends AbstractMarshaller implements DataflowInterfaceXML
{

    /**
     * Both helpers are created once per marshaller and reused for every element it writes.
     */
    private Marshaller<SchemaDefinition> schemaMarshaller;
    private DefinitionPropertyBuilder definitionPropertyBuilder;

    public DataflowInterfaceMarshaller()
    {
        schemaMarshaller = new SchemaDefinitionMarshaller();
        definitionPropertyBuilder = new DefinitionPropertyBuilder();
    }

    /**
     * Adds a schema element to the DOM from a schema definition
     * 
     * @param rootElement
     * @param schema
     * @throws MarshallerException
     */
    void addSchemaElement(Element rootElement, SchemaDefinition schema) throws MarshallerException
    {
        // A null schema, and a null port in the methods below, adds nothing, so the element is
        // simply missing from the output.
        if (schema != null)
        {
            schemaMarshaller.marshall(schema, rootElement);
        }
    }

    /**
     * Adds an input port element to the DOM from an input port definition
     * 
     * @param rootElement
     * @param port
     * @param marshaller
     * @throws MarshallerException
     */
    protected void addInputPortElement(Element rootElement, DataflowInputPortDefinition port,
            Marshaller<DataflowInputPortDefinition> marshaller) throws MarshallerException
    {
        if (port != null)
        {
            marshaller.marshall(port, rootElement);
        }
    }

    /**
     * Adds an output port element to the DOM from an output port definition
     * 
     * @param rootElement
     * @param port
     * @param marshaller
     * @throws MarshallerException
     */
    protected void addOutputPortElement(Element rootElement, DataflowOutputPortDefinition port,
            Marshaller<DataflowOutputPortDefinition> marshaller) throws MarshallerException
    {
        if (port != null)
        {
            marshaller.marshall(port, rootElement);
        }
    }

    /**
     * Adds a properties element by using the DefinitionPropertyBuilder to create it from a map
     * 
     * @param rootElement
     * @param elementName
     * @param props
     * @throws MarshallerException
     */
    protected void addPropertiesElement(Element rootElement, String elementName, Map<String, String> props)
            throws MarshallerException
    {
        // Called even when props is null or empty; what is written then depends on
        // DefinitionPropertyBuilder.
        definitionPropertyBuilder.marshall(rootElement, elementName, props);
    }

}
