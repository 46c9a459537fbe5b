/*
 * Base for turning a parsed license XML document into a License object. The constructor keeps the
 * document and creates a schema validator; unmarshall first validates the serialized document
 * against the schema path each subclass supplies, then hands it to the inherited node-level
 * unmarshall and casts the result.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.g1.cdq.util.xml.SchemaValidator;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

import java.util.HashMap;

import org.w3c.dom.Document;

abstract public class AbstractLicenseUnmarshaller extends MarshallerBase implements Unmarshaller {
	private Document document;
	private SchemaValidator validator;

	/**
	 * Create a new license unmarshaller.
	 * 
	 * @param document the parsed XML document to unmarshall
	 */
	protected AbstractLicenseUnmarshaller(Document document) 
	throws LicenseConfigurationException {
		this.document = document;
		
		try {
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
	 * Unmarshall a license file.
	 * 
	 * @return a license object built from the XML document
	 */
	public License unmarshall() throws LicenseConfigurationException {
		// LicenseConfigurationException passes through unchanged, while any other failure from
		// validation or unmarshalling is wrapped in LicenseMarshallException.
		try {
			validator.validate(asXML(document), getSchemaPath());

			return (License) unmarshall(document, new HashMap());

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
