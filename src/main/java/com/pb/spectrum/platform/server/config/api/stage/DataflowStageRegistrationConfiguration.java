package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.io.Serializable;

/**
 * How to run a stage made from an exposed dataflow: the dataflow version it runs.
 */
public class DataflowStageRegistrationConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataflowVersionDefinition dataflowVersionDefinition;

    /**
     * Leaves the definition null, and with no setter only the other constructor can set it.
     */
    public DataflowStageRegistrationConfiguration() {
    }

    public DataflowStageRegistrationConfiguration(DataflowVersionDefinition dataflowVersionDefinition) {
        this.dataflowVersionDefinition = dataflowVersionDefinition;
    }

    public DataflowVersionDefinition getDataflowVersionDefinition() {
        return dataflowVersionDefinition;
    }
}
