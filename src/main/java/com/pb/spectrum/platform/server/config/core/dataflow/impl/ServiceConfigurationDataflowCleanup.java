/*
 * Removes the service configuration registered under the dataflow's name as one dataflow cleanup
 * step. The service configuration manager must be set through the setter before cleanup runs.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfigurationException;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowCleanup;
import com.pb.spectrum.platform.server.config.core.service.ServiceConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceConfigurationDataflowCleanup implements DataflowCleanup {

    private static final Logger logger = LoggerFactory.getLogger(ServiceConfigurationDataflowCleanup.class);
    private ServiceConfigurationManager serviceConfigurationManager;

    public void setServiceConfigurationManager(ServiceConfigurationManager serviceConfigurationManager) {
        this.serviceConfigurationManager = serviceConfigurationManager;
    }

    @Override
    public void cleanup(DataflowVersionDefinition dataflowVersionDefinition) {
        try {
            // A ServiceConfigurationException is logged at error level and swallowed, so this step
            // never throws it to the caller. Runtime exceptions still propagate.
            serviceConfigurationManager.removeService(dataflowVersionDefinition.getName());
        } catch (ServiceConfigurationException e) {
            // Just log it
            logger.error("Exception while cleaning up service configuration: " + dataflowVersionDefinition.getName(), e);
        }
    }
}
