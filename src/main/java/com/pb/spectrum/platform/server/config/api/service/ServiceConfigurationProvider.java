package com.pb.spectrum.platform.server.config.api.service;

/**
 * Read access to the service configurations, by service name.
 */
public interface ServiceConfigurationProvider {

    /** The configuration of the service of that name; null when there is none. */
    ServiceConfiguration getService(String serviceName);
}
