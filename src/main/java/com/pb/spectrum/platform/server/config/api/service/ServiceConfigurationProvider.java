package com.pb.spectrum.platform.server.config.api.service;

/**
 * Read access to the service configurations; the callers so far use none of it.
 */
public interface ServiceConfigurationProvider {
}
