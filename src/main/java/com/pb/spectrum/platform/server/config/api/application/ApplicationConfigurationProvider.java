package com.pb.spectrum.platform.server.config.api.application;

/**
 * Keeps the applications that the server hosts.
 */
public interface ApplicationConfigurationProvider {

    void register(ApplicationDescriptor descriptor);

    /**
     * Removes the application by the name it was registered under.
     */
    void unregister(String appName);
}
