package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.Mode;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeatureMarshaller extends MarshallerBase implements Marshaller {

	public static final String ROOT_ELEMENT = "feature";
	public static final String NAME_ELEMENT = "name";
	public static final String ENABLED_ELEMENT = "enabled";
	public static final String INFO_ELEMENT = "info";
	public static final String MODES_ELEMENT = "modes";
	
	private static Marshaller modeMarshaller = new ModeMarshaller();

	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		assert object instanceof Feature;

		Element parentElement = (Element)parent;
		Feature feature = (Feature)object;
		
		// Layout matches ModuleMarshaller, with the enabled flag after the name and modes in place
		// of features; each mode is written in full, its restrictions only as references.
		Element featureElement = addElement(parentElement, ROOT_ELEMENT, null);
		addElement(featureElement, NAME_ELEMENT, feature.getName());
		addElement(featureElement, ENABLED_ELEMENT, Boolean.toString(feature.isEnabled()));

		if(feature.getInfo() != null) {
			try {
				// Info must be a complete XML document; only the root's element children are kept.
				Document infoDocument = parseXML(feature.getInfo());
				Element infoElement = addElement(featureElement,INFO_ELEMENT,null);
				
				// copy all XML elements from the document for creating info element into current document
				NodeList nodeList = getElements(infoDocument.getDocumentElement());
				for(int i=0, iLen=nodeList.getLength();i<iLen;i++) {
					Node node = nodeList.item(i);
					Node copyNode = node.cloneNode(true);
					// Adoption into the target document is needed before appending nodes that come
					// from another document.
					infoElement.getOwnerDocument().adoptNode(copyNode);
					
					infoElement.appendChild(copyNode);
				}
			}catch(DocumentException e) {
				throw new LicenseMarshallException(e);
			}
			
		}

		List modes = feature.getModes();
		
		// The modes element is always written, even with no modes.
		Element modesElement = addElement(featureElement, MODES_ELEMENT, null);
		for (Iterator iterModes = modes.iterator(); iterModes.hasNext();) {
			Mode mode = (Mode)iterModes.next();
			modeMarshaller.marshall(mode, modesElement);
		}
	}
}
