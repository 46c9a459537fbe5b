package com.pb.spectrum.platform.server.config.api.platform;

/**
 * Read access to the platform's own configuration; the callers so far use none of it.
 */
public interface PlatformConfigurationProvider {
}
