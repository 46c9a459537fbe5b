package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.g1.cdq.util.xml.SchemaValidator;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.impl.key.LicenseKey;

import java.util.HashMap;

import org.w3c.dom.Document;

abstract public class AbstractLicenseKeyUnmarshaller extends MarshallerBase implements Unmarshaller {
	private Document document;
	private SchemaValidator validator;

	/**
	 * Create a new license key unmarshaller.
	 * 
	 * @param document the parsed XML license key document to unmarshall
	 */
	protected AbstractLicenseKeyUnmarshaller(Document document) 
	throws LicenseConfigurationException {
		this.document = document;
		
		try {
			// Any creation failure that is not already a license exception is wrapped, so callers
			// only see LicenseConfigurationException.
			validator = new com.g1.cdq.util.xml.SchemaValidator();
		}
		catch (LicenseConfigurationException e) {
			throw e;
		}
		catch (Exception e) {
			throw new LicenseMarshallException("Unable to create SchemaValidator", e);
		}
	}

	/**
	 * Unmarshall a license key.
	 * 
	 * @return a license key object built from the XML document
	 */
	public LicenseKey unmarshall() throws LicenseConfigurationException {
		try {
			// The document is checked against the subclass schema before any unmarshalling, so
			// unmarshallers can rely on schema-valid structure.
			validator.validate(asXML(document), getSchemaPath());

			// A fresh context map is used for each call, so no state is shared between keys.
			return (LicenseKey) unmarshall(document, new HashMap());

		}
		catch (LicenseConfigurationException e) {
			throw e;
		}
		catch (Exception e) {
			throw new LicenseMarshallException(e);
		}
	}
	
	abstract public String getSchemaPath();
}
