package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Listener class passed to the conversion transformer that will receive
 * error and warning events as the transformation takes place.
 */
class ConverterErrorListener implements ErrorListener {

	/**
	 * {@inheritDoc}
	 * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
	 */
	public void warning(final TransformerException exception) throws TransformerException {
		// Warnings are not tolerated. Every event is rethrown, so any transform warning aborts the
		// conversion just like an error does.
		if (XSLTLicenseKeyConverter.log.isTraceEnabled()) {
			XSLTLicenseKeyConverter.log.trace("Warning during transform", exception);
		}
		throw exception;
	}

	/**
	 * {@inheritDoc}
	 * @see javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException)
	 */
	public void error(final TransformerException exception) throws TransformerException {
		if (XSLTLicenseKeyConverter.log.isTraceEnabled()) {
			XSLTLicenseKeyConverter.log.trace("Error during transform", exception);
		}
		throw exception;
	}

	/**
	 * {@inheritDoc}
	 * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
	 */
	public void fatalError(final TransformerException exception) throws TransformerException {
		if (XSLTLicenseKeyConverter.log.isTraceEnabled()) {
			XSLTLicenseKeyConverter.log.trace("FatalError during transform", exception);
		}
		throw exception;
	}
}
