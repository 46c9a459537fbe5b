/*
 * Builds an Action from an "action" element: its type attribute, an optional entity from the first
 * child element, and named references from a "references" block.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.impl.key.Action;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionUnmarshaller extends MarshallerBase implements Unmarshaller {
	public static final String ROOT_ELEMENT = "action";
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String TEXT = "text()";
	
	private Unmarshaller entityUnmarshaller = new EntityUnmarshaller();

	/**
	 * @see Unmarshaller#unmarshall(Node, Map)
	 */
	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		Element actionElement = (Element) node;

		Action action = new Action();

		action.setType(actionElement.getAttribute(TYPE_ATTRIBUTE));

		// The first child is treated as the entity unless it is the references block, so an action
		// may carry references with no entity.
		Element entityElement = findFirstChildElement(actionElement); 

		if (entityElement != null && !entityElement.getNodeName().equals("references")) {
			// EntityUnmarshaller picks the decoder by element name; for example a
			// usage_restriction child becomes the entity and "usage_restriction" is stored as its
			// entity type.
			Object entity = entityUnmarshaller.unmarshall(entityElement, context);
			action.setEntity(entity);
			action.setEntityType(entityElement.getNodeName());
		}

		Element referencesElement = getFirstElement(actionElement, "references");
		if (referencesElement != null) {
			NodeList referenceElements = getElements(referencesElement, "ref");
			
			if (referenceElements != null) {
				// Each ref element adds one reference keyed by its type attribute with its text
				// trimmed, so <ref type="module"> M1 </ref> stores "M1" under "module".
				for (int j = 0; j < referenceElements.getLength(); j++) {
					Element referenceElement = (Element) referenceElements.item(j);
					
					String type = referenceElement.getAttribute("type");
					
					String name = referenceElement.getTextContent();
					
					action.addReference(type, name != null ? name.trim() : "");
				}
			}
		}
		return action;
	}
}
