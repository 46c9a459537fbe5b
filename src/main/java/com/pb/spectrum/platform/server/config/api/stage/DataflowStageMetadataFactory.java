package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

/**
 * Makes the stage metadata of an exposed dataflow: a palette stage named after the dataflow that
 * runs it, linked to the exposed version by id, with the dataflow's inputs and outputs as ports.
 * Made from the same version again, it names the same stage, which is how a stage is unregistered.
 */
public final class DataflowStageMetadataFactory {

    private DataflowStageMetadataFactory() {
    }

    public static StageMetadata make(DataflowVersionDefinition dataflowVersionDefinition) {
        if (dataflowVersionDefinition == null) {
            throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
        }
        StageMetadata stageMetadata = new StageMetadata();
        // Name and dataflow are both the dataflow's name, so the stage name follows the dataflow,
        // not the version.
        stageMetadata.setName(dataflowVersionDefinition.getName());
        stageMetadata.setDataflow(dataflowVersionDefinition.getName());
        // The version id is what links the stage to one version; the name alone cannot.
        stageMetadata.setDataflowId(dataflowVersionDefinition.getId());
        stageMetadata.setPaletteItem(true);
        // Only a Service dataflow is flagged as a service; every other type gives a plain stage.
        stageMetadata.setService(dataflowVersionDefinition.getType() == DataflowType.Service);
        stageMetadata.setStageInterface(StageInterfaceFactory.make(dataflowVersionDefinition));
        return stageMetadata;
    }
}
