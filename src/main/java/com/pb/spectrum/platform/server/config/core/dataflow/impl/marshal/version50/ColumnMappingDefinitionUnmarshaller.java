/*
 * Reads one column mapping element into a ColumnMappingDefinition, copying the values found at
 * original_name and new_name through the inherited getNodeValue lookup. No other part of the
 * element is read, and nothing here checks that either value is present.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.ColumnMappingDefinition;

import org.w3c.dom.Node;

/**
 * @see ColumnMappingDefinition
 */
public class ColumnMappingDefinitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<ColumnMappingDefinition>, ColumnMappingDefinitionXML {

    @Override
    public ColumnMappingDefinition unmarshall(Node rootNode) throws MarshallerException {
        ColumnMappingDefinition columnMappingDefinition = new ColumnMappingDefinition();

        columnMappingDefinition.setOriginalName(getNodeValue(rootNode, ColumnMappingDefinitionXML.ORIGINAL_NAME));
        columnMappingDefinition.setNewName(getNodeValue(rootNode, ColumnMappingDefinitionXML.NEW_NAME));

        return columnMappingDefinition;
    }

}
