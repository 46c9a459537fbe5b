/*
 * Declares the manager side of platform metadata configuration, adding nothing to the provider it
 * extends.
 */
package com.pb.spectrum.platform.server.config.core.metadata;

import com.pb.spectrum.platform.server.config.api.metadata.PlatformMetadataConfigurationProvider;

public interface PlatformMetadataConfigurationManager extends PlatformMetadataConfigurationProvider {

}
