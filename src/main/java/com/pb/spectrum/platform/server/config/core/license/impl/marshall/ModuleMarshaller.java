/*
 * Writes a Module as a "module" element with its name, an optional "info" block copied from the
 * module's info XML string, and a "features" element holding each feature in list order. Features
 * are written in full by FeatureMarshaller, whereas ModeMarshaller writes restrictions only as
 * references.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.Module;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleMarshaller extends MarshallerBase implements Marshaller {

	public static final String ROOT_ELEMENT = "module";
	public static final String NAME_ELEMENT = "name";
	public static final String INFO_ELEMENT = "info";
	public static final String FEATURES_ELEMENT = "features";
	
	private static Marshaller featureMarshaller = new FeatureMarshaller();

	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		assert object instanceof Module;

		Element parentElement = (Element)parent;
		Module module = (Module)object;
		
		Element moduleElement = addElement(parentElement, ROOT_ELEMENT, null);
		addElement(moduleElement, NAME_ELEMENT, module.getName());

		if(module.getInfo() != null) {
			try {
				// The info string must be well-formed XML with one root; only that root's element
				// children are deep-copied, so the root tag and any direct text under it are not
				// written.
				Document infoDocument = parseXML(module.getInfo());
				Element infoElement = addElement(moduleElement,INFO_ELEMENT,null);
				
				// copy all XML elements from the document for creating info element into current document
				NodeList nodeList = getElements(infoDocument.getDocumentElement());
				for(int i=0, iLen=nodeList.getLength();i<iLen;i++) {
					Node node = nodeList.item(i);
					Node copyNode = node.cloneNode(true);
					// Adoption moves the clone into the target document, which DOM requires before
					// it can be appended there.
					infoElement.getOwnerDocument().adoptNode(copyNode);
					
					infoElement.appendChild(copyNode);
				}
			}catch(DocumentException e) {
				throw new LicenseMarshallException(e);
			}
			
		}

		List features = module.getFeatures();
		
		// The features element is always written, empty when the module has no features.
		Element featuresElement = addElement(moduleElement, FEATURES_ELEMENT, null);
		for (Iterator iterFeatures = features.iterator(); iterFeatures.hasNext();) {
			Feature feature = (Feature)iterFeatures.next();
			featureMarshaller.marshall(feature, featuresElement);
		}
	}
}
