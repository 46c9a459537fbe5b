/*
 * Rebuilds a Mode from a "mode" element: name from the first "name" child, info as the serialized
 * "info" element, and one restriction per element child of "restrictions", each resolved by
 * RestrictionRefUnmarshaller against the restriction map in context. Serialization failures become
 * LicenseConfigurationException.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Restriction;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModeUnmarshaller extends MarshallerBase implements Unmarshaller {

	private Unmarshaller restrictionUnmarshaller = new RestrictionRefUnmarshaller();

	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		try {
			Element modeElement = (Element)node;
	
			Mode mode = new Mode();
	
			mode.setName(getElementValue(modeElement, "name"));
	
			Element infoElement = getFirstElement(modeElement, "info");
			if (infoElement != null) {
				// The stored string keeps the info element's own tags, so on re-marshalling that
				// element acts as the root whose children are copied.
				mode.setInfo(asXML(infoElement));
			}
	
	
			Element restrictionsElement = getFirstElement(modeElement, "restrictions");
			if (restrictionsElement != null) {
				// Every element child is taken regardless of its name, in document order.
				NodeList restrictionElements = getElements(restrictionsElement);
				for(int i=0, iLen=restrictionElements.getLength(); i<iLen; i++) {
					Element restrictionElement = (Element)restrictionElements.item(i);
					Restriction restriction = (Restriction)restrictionUnmarshaller.unmarshall(restrictionElement, context);
					mode.addRestriction(restriction);
				}
			}
			return mode;
		} catch(DocumentException e) {
			throw new LicenseConfigurationException(e);
		}
	}

}
