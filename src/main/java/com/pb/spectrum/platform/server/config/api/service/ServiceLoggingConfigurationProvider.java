package com.pb.spectrum.platform.server.config.api.service;

/**
 * Read access to the setting of service request logging.
 */
public interface ServiceLoggingConfigurationProvider {

    /** Whether service requests are logged. */
    boolean isEnabled();
}
