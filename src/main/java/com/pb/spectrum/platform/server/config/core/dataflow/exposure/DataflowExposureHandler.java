/*
 * Registers, at start, each dataflow that the exposure configuration manager lists as exposed with
 * every registrar whose accepts returns true for it. Both collaborators must be set through the
 * setters before start runs. start walks the listed versions, casts each one to a dataflow
 * definition and hands it to the private register loop. A failure for one dataflow is logged as a
 * warning and the loop goes on, so one bad dataflow does not stop the others. stop only logs.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.exposure;

import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.exposure.impl.ExposureConfigurationManagerImpl;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On start, registers all exposed dataflows with every exposure registrar
 * that accepts them.
 */
public class DataflowExposureHandler {

    private static final Logger logger = LoggerFactory.getLogger(DataflowExposureHandler.class);

    private ExposureConfigurationManagerImpl exposureConfigurationManager;
    private Collection<DataflowConfigurationExposureRegistrar> exposureRegistrars;

    public void setExposureConfigurationManager(ExposureConfigurationManagerImpl exposureConfigurationManager) {
        this.exposureConfigurationManager = exposureConfigurationManager;
    }

    public void setExposureRegistrars(Collection<DataflowConfigurationExposureRegistrar> exposureRegistrars) {
        this.exposureRegistrars = exposureRegistrars;
    }

    @SystemMethod
    public void start() {
        Collection<Version> versions = exposureConfigurationManager.listExposedEntities(EntityType.Dataflow);
        for (Version version : versions) {
            try {
                // The cast assumes every version listed under EntityType.Dataflow is a
                // DataflowVersionDefinition; a ClassCastException is caught and logged like any
                // other failure.
                register((DataflowVersionDefinition) version);
            } catch (Exception e) {
                logger.warn("Error registering dataflow", e);
            }
        }

        logger.info("Started");
    }

    public void stop() {
        logger.info("Stopped");
    }

    /**
     * More than one registrar may accept the same dataflow. An exception from one registrar leaves
     * this loop, so the remaining registrars are skipped for that dataflow only.
     */
    private void register(DataflowVersionDefinition dataflowVersionDefinition) throws DataflowConfigurationException {
        for (DataflowConfigurationExposureRegistrar registrar : exposureRegistrars) {
            if (registrar.accepts(dataflowVersionDefinition)) {
                // updateIfExists is passed as false at start.
                registrar.register(dataflowVersionDefinition, false);
            }
        }
    }
}
