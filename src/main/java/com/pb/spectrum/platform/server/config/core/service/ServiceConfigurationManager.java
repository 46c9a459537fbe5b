/*
 * Adds write operations for service configurations to the read-side provider: adding,
 * adding-or-updating, removing by name, and listing every stored configuration. Each of the three
 * writes reports failures as ServiceConfigurationException.
 */
package com.pb.spectrum.platform.server.config.core.service;

import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfigurationException;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfigurationProvider;

import java.util.Collection;
import java.util.List;

/**
 * Manager for service configuration
 */
public interface ServiceConfigurationManager extends ServiceConfigurationProvider {
    /**
     * Both add methods take the stage's option list alongside the configuration.
     */
    public void addService(ServiceConfiguration service, List<Option> options) throws ServiceConfigurationException;
    public void addOrUpdateService(ServiceConfiguration service, List<Option> options) throws ServiceConfigurationException;
    /**
     * Removal is keyed by service name rather than by a configuration object.
     */
    public void removeService(String serviceName) throws ServiceConfigurationException;
    public Collection<ServiceConfiguration> listServices();
}
