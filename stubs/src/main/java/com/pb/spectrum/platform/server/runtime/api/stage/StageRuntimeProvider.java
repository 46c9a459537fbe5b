// Stand-in for the platform's StageRuntimeProvider: answers questions about the stages registered
// with the runtime. The runtime is not rebuilt: the registrations are those published through
// StageRuntimePublisher, which extends this class, so one publisher object serves both roles.
package com.pb.spectrum.platform.server.runtime.api.stage;

import com.pb.spectrum.platform.server.common.remote.LocalServerProvider;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StageRuntimeProvider {

    /** The registrations published to the runtime, by stage name. */
    protected final Map<String, StageRegistration> registrations = new ConcurrentHashMap<>();

    private LocalServerProvider localServerProvider;

    /** The servers that run the stage: this one, where the stage is registered with the runtime. */
    public Collection<ServerDefinition> getServersForStage(String stageName) {
        return registrations.containsKey(stageName) && localServerProvider != null
                ? List.of(localServerProvider.getLocalServer()) : List.of();
    }

    public void setLocalServerProvider(LocalServerProvider localServerProvider) {
        this.localServerProvider = localServerProvider;
    }

    /** Whether the stage is registered and runs a dataflow (a subflow or service exposed as a stage). */
    public boolean isSubflowStage(String stageName) {
        StageMetadata metadata = metadata(stageName);
        return metadata != null && runsDataflow(metadata);
    }

    /**
     * Whether the runtime can overwrite the stage's settings when it runs: the stage is registered
     * and is a stage type of its own, not one that runs a dataflow.
     */
    public boolean isOverwritableStage(DataflowStageDefinition stage) {
        StageMetadata metadata = metadata(stage.getStageName());
        return metadata != null && !runsDataflow(metadata);
    }

    private static boolean runsDataflow(StageMetadata metadata) {
        return metadata.getDataflow() != null && !metadata.getDataflow().isEmpty();
    }

    private StageMetadata metadata(String stageName) {
        StageRegistration registration = stageName == null ? null : registrations.get(stageName);
        return registration == null ? null : registration.getMetadata();
    }
}
