/*
 * Registers the activity definitions carried by a configuration CAR deployment with the process
 * flow configuration manager. install logs the activity names, then registers each activity in
 * list order. A ProcessFlowConfigurationException stops the loop and is rethrown as a
 * DeploymentException, leaving earlier activities registered. Uninstall only asserts the argument
 * type.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity configuration deployment installer.
 */
public class ActivityConfigurationInstaller implements Installer {
    private static final Logger logger = LoggerFactory.getLogger(ActivityConfigurationInstaller.class);

    /**
     * Set through the setter before install is called.
     */
    private ProcessFlowConfigurationManager processFlowConfigurationManager;

    public void setProcessFlowConfigurationManager(ProcessFlowConfigurationManager processFlowConfigurationManager) {
        this.processFlowConfigurationManager = processFlowConfigurationManager;
    }

    @Override
    public boolean accepts(Object deployment) {
        return deployment instanceof ConfigurationCarDeployment;
    }

    @Override
    public void install(Object o) throws DeploymentException {
        // Only checked when assertions are enabled; a wrong type otherwise fails at the cast
        // inside the try, which does not catch ClassCastException.
        assert (o instanceof ConfigurationCarDeployment);

        try {
            ConfigurationCarDeployment configurationCarDeployment = (ConfigurationCarDeployment) o;
            // The activity list is read twice, once to log the names and once to register them.
            logger.debug("Installing activities on configuration: {}",
                    configurationCarDeployment.getActivityMetadatas().stream().map(ActivityMetadata::getName)
                            .collect(Collectors.toList()));
            for (ActivityMetadata activity : configurationCarDeployment.getActivityMetadatas()) {
                processFlowConfigurationManager.register(activity, false);
            }
        } catch (ProcessFlowConfigurationException e) {
            throw new DeploymentException(e);
        }
    }

    @Override
    public void uninstall(Object o) {
        // Not supported.
        assert (o instanceof ConfigurationCarDeployment);
    }
}
