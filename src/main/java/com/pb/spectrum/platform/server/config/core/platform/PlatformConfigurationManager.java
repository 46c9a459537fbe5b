package com.pb.spectrum.platform.server.config.core.platform;

import com.pb.spectrum.platform.server.config.api.platform.PlatformConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.platform.VersionGroup;

import java.util.List;

/**
 * This is the top level configuration manager API. It is intended to provide
 * global methods related to the spectrum platform configuration.
 */
public interface PlatformConfigurationManager extends PlatformConfigurationProvider {

	/** The platform configuration acl type */
	public static final String PLATFORM_CONFIG_ACL_TYPE = "Platform.System Platform Configuration";

	/**
	 * Get the version details for the platform as an ordered list of version
	 * groups.
	 * 
	 * @return the list of version groups
	 */
	public List<VersionGroup> getVersionGroups();

}
