package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>FieldTypeUnmarshaller</code> object is responsible for creating a 
 * FieldTypeDefinition object from the XML.
 */
public class FieldTypeUnmarshaller extends AbstractMarshaller 
                                   implements Unmarshaller<FieldTypeDefinition> {

	/**
	 * The identifier for the metadata definition
	 */
	private final static String METADATA = "metadata";
	/**
	 * The identifier for the list XML element
	 */
	private final static String LIST = "list";
	/**
	 * The identifier for the type XML element
	 */
	private final static String TYPE = "type";
	
    /**
     * Unmarshalls the XML for the FieldTypeDefinition into the FieldTypeDefinition object
     */
    @Override
    public FieldTypeDefinition unmarshall(Node rootNode) 
    		throws MarshallerException {
        // The child elements are tried in a fixed order: type, then list, then metadata. If more
        // than one is present, the first match wins and the others are ignored.
        Element typeElem = (Element) getNode(rootNode, TYPE);
        if (typeElem != null) {
            ConcreteFieldTypeUnmarshaller m =
                new ConcreteFieldTypeUnmarshaller();
            return m.unmarshall(typeElem);
        } else {
        	Element listElem = (Element) getNode(rootNode, LIST);
        	if (listElem != null) {
        		ListFieldTypeUnmarshaller m =
                    new ListFieldTypeUnmarshaller();
                return m.unmarshall(listElem);
        	} else {
        		Element schemaElem = (Element) getNode(rootNode, METADATA);
        		if (schemaElem != null) {
        			SchemaFieldTypeUnmarshaller m = 
        					new SchemaFieldTypeUnmarshaller();
        			return m.unmarshall(schemaElem);
        		}
        	}
        }
        // A field with none of the three elements still gets a type, the default one, so callers
        // never receive null from this method.
        return FieldDefinition.createDefaultType();
    }
}
