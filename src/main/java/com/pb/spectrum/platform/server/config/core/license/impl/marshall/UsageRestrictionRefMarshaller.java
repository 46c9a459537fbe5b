/*
 * Writes a UsageRestriction as an empty "usage_restriction_ref" element whose "idref" attribute
 * carries the restriction's id instead of repeating its content. A null id leaves the attribute
 * off, since addAttribute skips null values.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UsageRestrictionRefMarshaller extends MarshallerBase implements Marshaller {

	public static final String ROOT_ELEMENT = "usage_restriction_ref";
	private static final String IDREF_ATTRIBUTE = "idref";

	public void marshall(Object object, Node parent) {
		assert object instanceof UsageRestriction;
		
		UsageRestriction usageRestriction = (UsageRestriction)object;
		Element parentElement = (Element)parent;
		
		Element restrictionElement = addElement(parentElement,ROOT_ELEMENT, null);
		addAttribute(restrictionElement, IDREF_ATTRIBUTE, usageRestriction.getId());
	}

}
