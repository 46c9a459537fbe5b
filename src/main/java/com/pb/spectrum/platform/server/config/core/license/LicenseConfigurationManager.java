package com.pb.spectrum.platform.server.config.core.license;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationProvider;

import java.net.URL;

/**
 * Manages the license configuration.
 */
public interface LicenseConfigurationManager extends LicenseConfigurationProvider
{

	/**
	 * Type name and object name under which the license is registered with the ACL manager; the
	 * PreAuthorize checks on getLicense and getLicenseXML name the same 'Platform.License' string
	 * and must change with it.
	 */
	public static final String LICENSE_ACL_TYPE = "Platform.License";

	/**
	 * Get the XML representation of the License.
	 * 
	 * @return returns an XML String that contains License information based on
	 *          License XML Schema.
	 * @throws com.pb.spectrum.platform.server.config.api.license
	 *             .LicenseConfigurationException
	 */
	public abstract String getLicenseXML() throws LicenseConfigurationException;

	/**
	 * Deploy license key.
	 * 
	 * @param keyFileUrl
	 *            File URL to the license key file.
	 * @throws LicenseConfigurationException
	 *             Thrown in case of problems with key file deploy.
	 */
	public abstract void deployLicenseKey(URL keyFileUrl)
			throws LicenseConfigurationException;

}
