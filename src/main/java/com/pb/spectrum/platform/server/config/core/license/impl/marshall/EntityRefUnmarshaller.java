/*
 * Turns the four reference element names into matching reference objects built from the element's
 * text content; any other name is rejected with LicenseMarshallException.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.core.license.impl.key.FeatureRef;
import com.pb.spectrum.platform.server.config.core.license.impl.key.ModeRef;
import com.pb.spectrum.platform.server.config.core.license.impl.key.ModuleRef;
import com.pb.spectrum.platform.server.config.core.license.impl.key.RestrictionRef;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EntityRefUnmarshaller extends MarshallerBase implements Unmarshaller {
	static final String MODULE_REF_ELEMENT = "module_ref";
	static final String MODE_REF_ELEMENT = "mode_ref";
	static final String FEATURE_REF_ELEMENT = "feature_ref";
	static final String RESTRICTION_REF_ELEMENT = "restriction_ref";

	/**
	 * Unmarshall objects in reference elements.
	 * 
	 * @see Unmarshaller#unmarshall(Node, Map)
	 */
	public Object unmarshall(Node node, Map context) throws LicenseMarshallException {
		Element entityRefElement = (Element) node;
		
		String entityType = entityRefElement.getNodeName();
		// The text content is passed as-is, without trimming, so surrounding whitespace inside the
		// element becomes part of the name.
		String name = entityRefElement.getTextContent();
		
		if (entityType.equals(MODULE_REF_ELEMENT)) {
			return new ModuleRef(name);
		}
		else if (entityType.equals(FEATURE_REF_ELEMENT)) {
			return new FeatureRef(name);
		}
		else if (entityType.equals(MODE_REF_ELEMENT)) {
			return new ModeRef(name);
		}
		else if (entityType.equals(RESTRICTION_REF_ELEMENT)) {
			return new RestrictionRef(name);
		}
		else {
			throw new LicenseMarshallException("Unknown reference type: " + entityType);
		}
	}
}
