/*
 * Base for the unmarshallers of dataflow inputs and outputs. Each instance creates one
 * SchemaDefinitionUnmarshaller, and getSchema delegates to it. Subclasses implement unmarshall
 * with the concrete type T as the return type.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInterfaceDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;

import org.w3c.dom.Node;

/**
 * Abstract unmarshaller used to create Dataflow Interfaces from XML.
 * 
 * @param <T>
 */
public abstract class DataflowInterfaceUnmarshaller<T extends DataflowInterfaceDefinition> extends AbstractMarshaller
        implements
            DataflowInterfaceXML,
            Unmarshaller<DataflowInterfaceDefinition>
{

    private Unmarshaller<SchemaDefinition> schemaUnmarshaller;

    public DataflowInterfaceUnmarshaller()
    {
        schemaUnmarshaller = new SchemaDefinitionUnmarshaller();
    }

    /**
     * Redeclared with return type T, a covariant override, so callers of a subclass get the
     * concrete definition without a cast.
     */
    @Override
    public abstract T unmarshall(Node rootElement) throws MarshallerException;

    protected SchemaDefinition getSchema(Node rootElement) throws MarshallerException
    {
        // No checks are made here; the node is passed to SchemaDefinitionUnmarshaller as given.
        return schemaUnmarshaller.unmarshall(rootElement);
    }

}
