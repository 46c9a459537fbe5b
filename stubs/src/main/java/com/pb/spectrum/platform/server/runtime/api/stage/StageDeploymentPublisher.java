// Stand-in for the platform runtime's publishing of deployed stages: once a component archive is
// deployed, each stage type it holds is registered with the configuration's stage registry for this
// server; when the archive is removed, each is unregistered for good.
package com.pb.spectrum.platform.server.runtime.api.stage;

import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.LocalServerProvider;
import com.pb.spectrum.platform.server.config.api.stage.StageConfigurationPublisher;

public class StageDeploymentPublisher implements Installer {

    private StageConfigurationPublisher stageConfigurationPublisher;
    private LocalServerProvider localServerProvider;

    public void setStageConfigurationPublisher(StageConfigurationPublisher stageConfigurationPublisher) {
        this.stageConfigurationPublisher = stageConfigurationPublisher;
    }

    public void setLocalServerProvider(LocalServerProvider localServerProvider) {
        this.localServerProvider = localServerProvider;
    }

    @Override
    public boolean accepts(Object deployment) {
        return deployment instanceof CarDeployment;
    }

    @Override
    public void install(Object deployment) {
        for (StageMetadata stage : ((CarDeployment) deployment).getStageMetadatas()) {
            stageConfigurationPublisher.registerStage(stage, localServerProvider.getLocalServer(), false);
        }
    }

    @Override
    public void uninstall(Object deployment) {
        for (StageMetadata stage : ((CarDeployment) deployment).getStageMetadatas()) {
            stageConfigurationPublisher.unregisterStage(stage, localServerProvider.getLocalServer(), true);
        }
    }
}
