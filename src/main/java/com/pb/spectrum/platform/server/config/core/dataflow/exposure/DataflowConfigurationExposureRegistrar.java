package com.pb.spectrum.platform.server.config.core.dataflow.exposure;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

/**
 * Implemented once per kind of exposure. A handler asks each registrar whether it accepts a
 * dataflow, and calls register or unregister only on those that do.
 */
public interface DataflowConfigurationExposureRegistrar {

    /**
     * Tells whether the given dataflow definition is accepted
     *
     * @param dataflowVersionDefinition
     */
    public boolean accepts(DataflowVersionDefinition dataflowVersionDefinition);

    /**
     * Do the registration for the given dataflow definition
     *
     * @param dataflowVersionDefinition
     * @param updateIfExists
     * @throws DataflowConfigurationException
     */
    public void register(DataflowVersionDefinition dataflowVersionDefinition, boolean updateIfExists)
            throws DataflowConfigurationException;

    /**
     * Do the unregistration for the given dataflow definition
     *
     * @param dataflowVersionDefinition
     * @param ignoreNotExists
     * @throws DataflowConfigurationException
     */
    public void unregister(DataflowVersionDefinition dataflowVersionDefinition, boolean ignoreNotExists)
            throws DataflowConfigurationException;
}
