package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * URIResolver that will be used to resolve documents requested by
 * the XSLT conversion.  The requested URI is looked up as a resource
 * on the class path and its contents are delivered as the source.
 */
class ConverterURIResolver implements URIResolver {

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.xml.transform.URIResolver#resolve(java.lang.String, java.lang.String)
	 */
	public Source resolve(final String href, final String base) throws TransformerException {
		if (XSLTLicenseKeyConverter.log.isTraceEnabled()) {
			XSLTLicenseKeyConverter.log.trace("Resolving document: " + href);
		}

		// The href is looked up relative to the class path root, not to base. A missing resource
		// gives a null stream, which is wrapped without any check.
		final InputStream inputStream = getClass()
			.getClassLoader()
			.getResourceAsStream(href);

		// Create a simple source based of a stream
		return new StreamSource(inputStream);
	}
}
