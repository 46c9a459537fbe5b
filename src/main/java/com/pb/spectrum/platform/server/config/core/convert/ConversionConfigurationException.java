package com.pb.spectrum.platform.server.config.core.convert;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

/**
 * <p>Thrown when an exception occurs during a SPECTRUM conversion configuration operation.</p>
 * 
 *
 */
public class ConversionConfigurationException extends SpectrumException {
	
	/**
	 * <p>Constructs this conversion configuration exception.</p>
	 * @param message	the message
	 */
	public ConversionConfigurationException(
		String	message
	) {
		// Carries a message only and no root cause.
		super(message);
	}
	
	/**
	 * <p>Constructs this conversion configuration exception.</p>
	 * @param cause	the root cause exception
	 */
	public ConversionConfigurationException(
		Throwable	cause
	) {
		// Wraps a lower-level failure so callers deal with one checked exception type.
		super(cause);
	}
	
	/**
	 * <p>Constructs this conversion configuration exception.</p>
	 * @param message	the message
	 * @param cause		the root cause exception
	 */
	public ConversionConfigurationException(
		String		message,
		Throwable	cause
	) {
		super(message, cause);
	}

}
