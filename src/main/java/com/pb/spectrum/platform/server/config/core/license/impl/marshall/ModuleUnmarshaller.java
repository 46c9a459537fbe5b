/*
 * Rebuilds a Module from a "module" element: name from the first "name" child, info as the
 * serialized "info" element including its own tags, and features from each "feature" child of
 * "features", passed to FeatureUnmarshaller with the shared context. Missing "info" or "features"
 * elements leave those parts unset or empty.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.Module;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleUnmarshaller extends MarshallerBase implements Unmarshaller {

	private static final Unmarshaller featureUnmarshaller = new FeatureUnmarshaller();

	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		try {
			Element moduleElement = (Element)node;
	
			Module module = new Module();
	
			module.setName(getElementValue(moduleElement, "name"));
			Element infoElement = getFirstElement(moduleElement, "info");
			if (infoElement != null) {
				module.setInfo(asXML(infoElement));
			}
	
			Element featuresElement = getFirstElement(moduleElement, "features");
			if (featuresElement != null) {
				// Unlike ModeUnmarshaller, only children named "feature" are read; other element
				// names under "features" are ignored.
				NodeList featureElements = getElements(featuresElement, "feature");
				for(int i=0, iLen=featureElements.getLength(); i<iLen; i++) {
					Element featureElement = (Element)featureElements.item(i);
					Feature feature = (Feature)featureUnmarshaller.unmarshall(featureElement, context);
					module.addFeature(feature);
				}
			}
			return module;
		} catch(DocumentException e) {
			throw new LicenseConfigurationException(e);
		}
	}

}
