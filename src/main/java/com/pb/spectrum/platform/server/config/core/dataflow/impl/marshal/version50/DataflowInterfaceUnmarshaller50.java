package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInterfaceDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowInterfaceXML;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.FieldUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deserializes Dataflow Interface objects, an abstract object type of which Input and Output are examples.
 *
 * @param <T> extends of the Dataflow Interface
 */
public abstract class DataflowInterfaceUnmarshaller50<T extends DataflowInterfaceDefinition> extends AbstractMarshaller implements DataflowInterfaceXML, Unmarshaller<DataflowInterfaceDefinition> {

    /**
     * One field unmarshaller per instance is reused for every field element.
     */
    private Unmarshaller<FieldDefinition> fieldUnmarshaller = new FieldUnmarshaller();
    private static final String FIELDS = "fields";

    @Override
    public abstract T unmarshall(Node rootNode) throws MarshallerException;

    /**
     * @param rootElement Pass in the XML node that contains a fields element
     * @return the field definitions found, empty if there is no fields element
     * @throws MarshallerException if there was an issue locating fields
     */
    protected List<FieldDefinition> getFields(Node rootElement)
            throws MarshallerException {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

        Element fieldsElement = (Element) getNode(rootElement, DataflowInterfaceUnmarshaller50.FIELDS);
        if (fieldsElement != null) {
            NodeList nodeList = getNodes(fieldsElement, "field");
            for (int i = 0; i < nodeList.getLength(); i++) {
                // The cast assumes getNodes returns only elements for the field path.
                Element currentNode = (Element) nodeList.item(i);
                fields.add(fieldUnmarshaller.unmarshall(currentNode));
            }
        }

        return fields;
    }

}
