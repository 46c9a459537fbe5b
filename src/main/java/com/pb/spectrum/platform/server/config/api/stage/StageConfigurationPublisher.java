package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

/**
 * Announces stage types as they are registered on or removed from a server.
 */
public interface StageConfigurationPublisher {

    /**
     * @param updated whether the stage replaces one already registered under its name
     */
    void registerStage(StageMetadata stageMetadata, ServerDefinition serverDefinition, boolean updated);

    /**
     * @param deleted whether the stage is gone for good rather than being replaced
     */
    void unregisterStage(StageMetadata stageMetadata, ServerDefinition serverDefinition, boolean deleted);
}
