package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.Restriction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a whole license as the XML text described by license/license.xsd.
 */
public class LicenseMarshaller extends MarshallerBase {

	public static final String ROOT_ELEMENT = "license";
	public static final String NAME_ELEMENT = "name";
	public static final String CREATION_DATE_ELEMENT = "creation_date";
	public static final String RESTRICTIONS_ELEMENT = "restrictions";
	public static final String MODULES_ELEMENT = "modules";

	private Marshaller restrictionMarshaller = new RestrictionMarshaller();
	private Marshaller moduleMarshaller = new ModuleMarshaller();

	/**
	 * Marshall a license.
	 * 
	 * @param license the license to write
	 * @return the XML text of the license, without XML declaration
	 */
	public String marshall(License license) throws LicenseMarshallException {
		Document document = newDocument();
		Element licenseElement = addElement(document, ROOT_ELEMENT);

		if (license.getName() != null) {
			addElement(licenseElement, NAME_ELEMENT, license.getName());
		}
		if (license.getCreationDate() != null) {
			addElement(licenseElement, CREATION_DATE_ELEMENT, license.getCreationDate());
		}

		// Modes write only references to their restrictions, so the full definitions come first,
		// each once, in the order the modes first name them.
		Element restrictionsElement = addElement(licenseElement, RESTRICTIONS_ELEMENT, null);
		Map<String, Restriction> restrictions = collectRestrictions(license);
		for (Iterator<Restriction> iterRestrictions = restrictions.values().iterator(); iterRestrictions.hasNext();) {
			restrictionMarshaller.marshall(iterRestrictions.next(), restrictionsElement);
		}

		// The modules element is always written, even with no modules.
		Element modulesElement = addElement(licenseElement, MODULES_ELEMENT, null);
		for (Iterator<Module> iterModules = license.getModules().iterator(); iterModules.hasNext();) {
			moduleMarshaller.marshall(iterModules.next(), modulesElement);
		}

		try {
			return asXML(document);
		}
		catch (DocumentException e) {
			throw new LicenseMarshallException(e);
		}
	}

	/**
	 * Gathers the restrictions of every mode, keyed by id; a restriction shared by several modes
	 * is kept once, as first met.
	 */
	private Map<String, Restriction> collectRestrictions(License license) {
		Map<String, Restriction> restrictions = new LinkedHashMap<String, Restriction>();
		for (Module module : license.getModules()) {
			for (Feature feature : module.getFeatures()) {
				for (Mode mode : feature.getModes()) {
					for (Restriction restriction : mode.getRestrictions()) {
						if (!restrictions.containsKey(restriction.getId())) {
							restrictions.put(restriction.getId(), restriction);
						}
					}
				}
			}
		}
		return restrictions;
	}

	private static Document newDocument() throws LicenseMarshallException {
		try {
			// Nothing is parsed, so the factory needs none of the parsers' hardening.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new LicenseMarshallException(e);
		}
	}
}
