package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.Restriction;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Unmarshaller for license documents written by LicenseMarshaller.
 */
public class LicenseUnmarshaller extends AbstractLicenseUnmarshaller {

	public static final String SCHEMA_PATH = "license/license.xsd";

	private Unmarshaller licenseInfoUnmarshaller = new LicenseInfoUnmarshaller();
	private Unmarshaller restrictionUnmarshaller = new RestrictionUnmarshaller();
	private Unmarshaller moduleUnmarshaller = new ModuleUnmarshaller();

	/**
	 * Create a new license unmarshaller.
	 * 
	 * @param document the parsed XML license document to unmarshall
	 */
	public LicenseUnmarshaller(Document document) 
	throws LicenseConfigurationException {
		super(document);
	}

	/**
	 * @see AbstractLicenseUnmarshaller#getSchemaPath()
	 */
	public String getSchemaPath() {
		return SCHEMA_PATH;
	}

	/**
	 * Accepts the document or its license root element.
	 * 
	 * @see Unmarshaller#unmarshall(Node, Map)
	 */
	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		Element licenseElement = (node instanceof Document)
				? ((Document) node).getDocumentElement()
				: (Element) node;

		License license = (License) licenseInfoUnmarshaller.unmarshall(licenseElement, context);

		// Definitions are read before the modules, so the references in modes can be resolved
		// through this map.
		Map restrictionMap = new HashMap();
		context.put(RestrictionUnmarshaller.RESTRICTION_MAP, restrictionMap);

		Element restrictionsElement = getFirstElement(licenseElement, LicenseMarshaller.RESTRICTIONS_ELEMENT);
		if (restrictionsElement != null) {
			NodeList restrictionElements = getElements(restrictionsElement);
			for (int i = 0, iLen = restrictionElements.getLength(); i < iLen; i++) {
				Element restrictionElement = (Element) restrictionElements.item(i);
				Restriction restriction = (Restriction) restrictionUnmarshaller.unmarshall(restrictionElement, context);
				restrictionMap.put(restriction.getId(), restriction);
			}
		}

		Element modulesElement = getFirstElement(licenseElement, LicenseMarshaller.MODULES_ELEMENT);
		if (modulesElement != null) {
			NodeList moduleElements = getElements(modulesElement, ModuleMarshaller.ROOT_ELEMENT);
			for (int i = 0, iLen = moduleElements.getLength(); i < iLen; i++) {
				Element moduleElement = (Element) moduleElements.item(i);
				Module module = (Module) moduleUnmarshaller.unmarshall(moduleElement, context);
				license.addModule(module);
			}
		}
		return license;
	}
}
