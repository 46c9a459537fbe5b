/*
 * Bundles a stage's metadata with the dataflow version that runs it into one serializable value.
 */
package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

import java.io.Serializable;

/**
 * A stage type to register: its metadata and how to run it.
 */
public class StageRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private StageMetadata metadata;
    private DataflowStageRegistrationConfiguration configuration;

    /**
     * Leaves both fields null; the class has no setters, so they stay null.
     */
    public StageRegistration() {
    }

    /**
     * Stores both references as given, with no copy or null check.
     */
    public StageRegistration(StageMetadata metadata, DataflowStageRegistrationConfiguration configuration) {
        this.metadata = metadata;
        this.configuration = configuration;
    }

    public StageMetadata getMetadata() {
        return metadata;
    }

    public DataflowStageRegistrationConfiguration getConfiguration() {
        return configuration;
    }
}
