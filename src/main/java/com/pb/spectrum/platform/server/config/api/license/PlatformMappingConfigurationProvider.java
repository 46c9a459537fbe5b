package com.pb.spectrum.platform.server.config.api.license;

/**
 * Serves the platform mapping of the licence.
 */
public interface PlatformMappingConfigurationProvider {

    /**
     * Read-only: this provider offers no way to change the mapping.
     */
    PlatformMapping getPlatformMapping();
}
