package com.pb.spectrum.platform.server.config.core.connection.impl;

import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationException;

/**
 * <p>Thrown when an attempt is made to modify a read only resource connection.</p>
 * 
 *
 */
public class ReadOnlyResourceConnectionException extends ResourceConnectionConfigurationException {
	
	/**
	 * <p>Constructs this read only resource connection exception.</p>
	 * @param message	the message
	 */
	public ReadOnlyResourceConnectionException(
		String	message
	) {
		// Lets callers catch read-only failures apart from other configuration errors while still
		// handling them as the base exception.
		super(message);
	}
	
	/**
	 * <p>Constructs this read only resource connection exception.</p>
	 * @param cause	the root cause exception
	 */
	public ReadOnlyResourceConnectionException(
		Throwable	cause
	) {
		super(cause);
	}
	
	/**
	 * <p>Constructs this read only resource connection exception.</p>
	 * @param message	the message
	 * @param cause		the root cause exception
	 */
	public ReadOnlyResourceConnectionException(
		String		message,
		Throwable	cause
	) {
		super(message, cause);
	}

}
