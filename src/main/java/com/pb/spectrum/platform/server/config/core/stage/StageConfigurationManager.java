/*
 * Combines the stage provider, publisher, descriptor-provider and name-provider roles into one
 * manager contract and adds stage registration. The dataflow exposure registrar registers stages
 * through it.
 */
package com.pb.spectrum.platform.server.config.core.stage;

import com.pb.spectrum.platform.server.config.api.stage.StageConfigurationException;
import com.pb.spectrum.platform.server.config.api.stage.StageConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.stage.StageConfigurationPublisher;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;
import com.pb.spectrum.platform.server.config.core.dataflow.StageNameProvider;

public interface StageConfigurationManager extends StageConfigurationProvider, StageConfigurationPublisher, StageDescriptorProvider, StageNameProvider {

    /**
     * Name of the ACL type used for stage permissions.
     */
    public static final String STAGE_ACL_TYPE = "Platform.Stage";
    
    /**
     * overwrite receives the registrar's updated flag when a dataflow is exposed as a stage.
     */
    void registerStage(StageRegistration stageRegistration, boolean overwrite) throws StageConfigurationException;

}
