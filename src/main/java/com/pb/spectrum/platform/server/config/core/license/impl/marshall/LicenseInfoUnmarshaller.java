package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.License;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LicenseInfoUnmarshaller extends MarshallerBase implements Unmarshaller {
	public static final String NAME_ELEMENT = "name";
	public static final String CREATION_DATE_ELEMENT = "creation_date";

	/**
	 * Reads only the header of a license element into a new License; modules and restrictions
	 * are left to the caller.
	 * 
	 * @see Unmarshaller#unmarshall(Node, Map)
	 */
	public Object unmarshall(Node node, Map context) {
		Element licenseElement = (Element) node;

		License license = new License();

		// An absent element leaves the field null; the creation date is kept as the text written.
		license.setName(getElementValue(licenseElement, NAME_ELEMENT));
		license.setCreationDate(getElementValue(licenseElement, CREATION_DATE_ELEMENT));

		return license;
	}
}
