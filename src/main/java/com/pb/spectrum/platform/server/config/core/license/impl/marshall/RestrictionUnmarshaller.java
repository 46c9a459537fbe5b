/*
 * Reads a restriction element by choosing an unmarshaller from its tag name: a full usage or
 * expiration restriction, or a "restriction_ref" resolved against the context's restriction map.
 * RESTRICTION_MAP is the context key for that map of restrictions by id.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RestrictionUnmarshaller extends MarshallerBase implements Unmarshaller {

	public static final String RESTRICTION_MAP = "restrictionMap";

	private Map unmarshallerMap = new HashMap();

	public RestrictionUnmarshaller() {
		unmarshallerMap.put("usage_restriction", new UsageRestrictionUnmarshaller());
		unmarshallerMap.put("expiration_restriction", new ExpirationRestrictionUnmarshaller());
		unmarshallerMap.put("restriction_ref", new RestrictionRefUnmarshaller());
	}

	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		Element restrictionElement = (Element)node;

		// getNodeName returns the qualified name, so a namespace prefix on the tag makes the
		// lookup fail.
		String restrictionType = restrictionElement.getNodeName();
		Unmarshaller unmarshaller = (Unmarshaller)unmarshallerMap.get(restrictionType);
		if(unmarshaller == null) {
			throw new LicenseMarshallException("Unable to find unmarshaller for restriction type: " + restrictionType);
		}

		return unmarshaller.unmarshall(restrictionElement, context);
	}

}
