/*
 * Writes a restriction as an empty "expiration_restriction_ref" element whose idref attribute
 * holds the restriction's id, so the full restriction written elsewhere can be referred to by id
 * instead of being repeated.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExpirationRestrictionRefMarshaller 
extends MarshallerBase
implements Marshaller {
	public static final String ROOT_ELEMENT = "expiration_restriction_ref";
	public static final String IDREF_ATTRIBUTE = "idref";

	/**
	 * @see Marshaller#marshall(Object, Node)
	 */
	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		assert(object instanceof ExpirationRestriction);

		ExpirationRestriction expirationRestriction = (ExpirationRestriction) object;

		Element parentElement = (Element) parent;
		Element restrictionElement = addElement(parentElement, ROOT_ELEMENT, null);

		addAttribute(restrictionElement, IDREF_ATTRIBUTE,
				expirationRestriction.getId());
	}
}
