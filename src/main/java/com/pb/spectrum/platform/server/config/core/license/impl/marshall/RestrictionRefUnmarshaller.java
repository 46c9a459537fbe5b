/*
 * Resolves a reference element to an already unmarshalled Restriction by looking up its "idref"
 * attribute in the map stored in the context under RestrictionUnmarshaller.RESTRICTION_MAP.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Restriction;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RestrictionRefUnmarshaller extends MarshallerBase implements Unmarshaller {

	public Object unmarshall(Node node, Map context) throws LicenseMarshallException {
		Element restrictionRefElement = (Element)node;

		String restrictionId = restrictionRefElement.getAttribute("idref");

		// With no map under that key this throws NullPointerException, so the map must be filled
		// before any reference is read.
		Map restrictionMap = (Map)context.get(RestrictionUnmarshaller.RESTRICTION_MAP);
		Restriction restriction = (Restriction)restrictionMap.get(restrictionId);
		if (restriction == null) {
			throw new LicenseMarshallException("Restriction does not exist: " + restrictionId); 
		}

		return restriction;
	}

}
