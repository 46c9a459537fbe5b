package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.impl.key.Action;
import com.pb.spectrum.platform.server.config.core.license.impl.key.LicenseKey;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Unmarshaller for license key documents.
 */
public class LicenseKeyUnmarshaller extends AbstractLicenseKeyUnmarshaller {

	public static final String SCHEMA_PATH = "license/licenseKey.xsd";
	public static final String ROOT_ELEMENT = "license_key";

	private Unmarshaller actionUnmarshaller = new ActionUnmarshaller();

	/**
	 * Create a new license key unmarshaller.
	 * 
	 * @param document the parsed XML license key document to unmarshall
	 */
	public LicenseKeyUnmarshaller(Document document) 
	throws LicenseConfigurationException {
		super(document);
	}

	/**
	 * @see AbstractLicenseKeyUnmarshaller#getSchemaPath()
	 */
	public String getSchemaPath() {
		return SCHEMA_PATH;
	}

	/**
	 * Accepts the document or its license_key root element.
	 * 
	 * @see Unmarshaller#unmarshall(Node, Map)
	 */
	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		Element licenseKeyElement = (node instanceof Document)
				? ((Document) node).getDocumentElement()
				: (Element) node;

		LicenseKey licenseKey = new LicenseKey();

		// Actions keep document order; the signature element after them is not read here.
		NodeList actionElements = getElements(licenseKeyElement, ActionUnmarshaller.ROOT_ELEMENT);
		for (int i = 0, iLen = actionElements.getLength(); i < iLen; i++) {
			Element actionElement = (Element) actionElements.item(i);
			Action action = (Action) actionUnmarshaller.unmarshall(actionElement, context);
			licenseKey.addAction(action);
		}
		return licenseKey;
	}
}
