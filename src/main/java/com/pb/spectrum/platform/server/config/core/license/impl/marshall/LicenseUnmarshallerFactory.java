/*
 * Parses a license XML string into a DOM document and wraps it in a LicenseUnmarshaller, returned
 * as an AbstractLicenseUnmarshaller. The parser has external entity and external DTD loading
 * switched off, and any failure along the way is rethrown as LicenseMarshallException.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Factory for the license unmarshaller.
 *
 */
public class LicenseUnmarshallerFactory {

	public static final String DOCUMENT_NAME = "License";

	/**
	 * Creates and constructs instance.
	 * 
	 * @param licenseXML
	 *            XML to unmarshall
	 * @return an unmarshaller
	 * @throws LicenseMarshallException
	 */
	public static AbstractLicenseUnmarshaller getUnmarshaller(
			String licenseXML) throws LicenseMarshallException {
		// Catching Exception makes a null licenseXML (NullPointerException from getBytes), a
		// parser that rejects one of the features, and malformed XML all surface as one
		// LicenseMarshallException with the cause attached.
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// no external entities or DTDs are resolved
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder
					.parse(new ByteArrayInputStream(licenseXML.getBytes()));
			return new LicenseUnmarshaller(document);
		} catch (Exception e) {
			throw new LicenseMarshallException(e);
		}
	}
}
