package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.Mode;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeatureUnmarshaller extends MarshallerBase implements Unmarshaller {

	private static final Unmarshaller modeUnmarshaller = new ModeUnmarshaller();

	/**
	 * The context must hold the restriction map keyed by RestrictionUnmarshaller.RESTRICTION_MAP
	 * when any mode of the feature has restriction references.
	 */
	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		try {
			Element featureElement = (Element)node;
	
			Feature feature = new Feature();
	
			feature.setName(getElementValue(featureElement, "name"));

			// An absent enabled element keeps the feature enabled. A present one enables it only
			// for the schema's true values, "true" or "1".
			String enabled = getElementValue(featureElement, "enabled");
			if (enabled != null) {
				String value = enabled.trim();
				feature.setEnabled(value.equals("true") || value.equals("1"));
			}

			Element infoElement = getFirstElement(featureElement, "info");
			if (infoElement != null) {
				// The info element is serialized whole, wrapper included.
				feature.setInfo(asXML(infoElement));
			}
	
			Element modesElement = getFirstElement(featureElement, "modes");
			if (modesElement != null) {
				// As for features in a module, only children named "mode" are read.
				NodeList modeElements = getElements(modesElement, "mode");
				for(int i=0, iLen=modeElements.getLength(); i<iLen; i++) {
					Element modeElement = (Element)modeElements.item(i);
					Mode mode = (Mode)modeUnmarshaller.unmarshall(modeElement, context);
					feature.addMode(mode);
				}
			}
			return feature;
		} catch(DocumentException e) {
			throw new LicenseConfigurationException(e);
		}
	}

}
