package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;

import org.w3c.dom.Node;

/**
 * The <code>FieldUnmarshaller</code> object is responsible for unmarshalling
 * the field XML into a <code>FieldDefinition</code> object.
 * 
 */
public class FieldUnmarshaller extends AbstractMarshaller 
                               implements Unmarshaller<FieldDefinition>, 
                                          FieldXML {

    /**
     * Unmarshalls the Field
     */
	@Override
	public FieldDefinition unmarshall(Node rootNode)
			throws MarshallerException {
       //  Create the field and add the common attributes
       FieldDefinition f = new FieldDefinition();
       // The field name is read from the name child, and the type is read from the same field
       // node. The type unmarshaller looks for the type, list or metadata child itself.
       f.setName(getNodeValue(rootNode, NAME));
       f.setRequired(getBooleanValue(rootNode, REQUIRED, false));
       
       // Unmarshall the field type
       FieldTypeUnmarshaller typeUnmarshaller = 
    		                               new FieldTypeUnmarshaller();
       f.setType(typeUnmarshaller.unmarshall(rootNode));
       return f;
    }
    
}
