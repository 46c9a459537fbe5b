/*
 * A narrower ServiceConfigurationException for a service name that matches no configuration, so
 * callers can catch it apart.
 */
package com.pb.spectrum.platform.server.config.api.service;

/**
 * No service has the name.
 */
public class ServiceNotFoundConfigurationException extends ServiceConfigurationException {

    private static final long serialVersionUID = 1L;

    public ServiceNotFoundConfigurationException(String message) {
        super(message);
    }
}
