/*
 * Signals a failed license key install as a LicenseConfigurationException subtype, so handlers of
 * that type also catch it; each constructor passes its message and/or cause unchanged to the
 * superclass.
 */
package com.pb.spectrum.platform.server.config.core.license.impl;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

/**
 * Exception generated during license key install.
 */
public class LicenseKeyInstallException extends LicenseConfigurationException
{

	public LicenseKeyInstallException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	public LicenseKeyInstallException(final String message)
	{
		super(message);
	}

	public LicenseKeyInstallException(final Throwable cause)
	{
		super(cause);
	}
}
