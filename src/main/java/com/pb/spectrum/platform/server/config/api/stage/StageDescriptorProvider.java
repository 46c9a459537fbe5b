package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

import java.util.Collection;
import java.util.Set;

/**
 * The registered stage types, by name, and the servers each one is registered on.
 */
public interface StageDescriptorProvider {

    /**
     * @return the metadata of every registered stage type; empty when there are none
     */
    Collection<StageMetadata> getStages();

    /**
     * @return the metadata of the stage type, or null when none of that name is registered
     */
    StageMetadata getStage(String name);

    /**
     * @return the servers the stage type is registered on; empty when there are none
     */
    Set<ServerDefinition> getStageServers(String name);
}
