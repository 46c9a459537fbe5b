/*
 * Validates one stage's settings through the stage settings validator. It converts the returned
 * errors into platform validation results labelled with the stage label and the dataflow label.
 * Stage metadata comes from the stage configuration manager. Whether the stage runs remotely comes
 * from the remote server configured under the stage's server id. Both are passed to the validator.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageSettingsValidator;

import java.util.Arrays;

/**
 * 
 * Uses the remoteServerConfigurationManager to find out whether the stage
 * is run remotely and validates the stage settings accordingly.
 * 
 */

public class StageSettingsRule implements ValidationRule {

    private StageConfigurationManager stageConfigurationManager;
    private RemoteServerConfigurationManager remoteServerConfigurationManager;
    private StageSettingsValidator settingsValidator;
    
    public StageSettingsRule(RemoteServerConfigurationManager remoteServerConfigurationManager,
            StageConfigurationManager stageConfigurationManager,
            StageSettingsValidator settingsValidator) {
        this.remoteServerConfigurationManager = remoteServerConfigurationManager;
        this.stageConfigurationManager = stageConfigurationManager;
        this.settingsValidator = settingsValidator;
    }
    
    @Override
    public ValidationResults validate(Object obj) {
        assert obj instanceof DataflowStageDefinition;

        DataflowStageDefinition stageDef = (DataflowStageDefinition) obj;
        ValidationResults results = new ValidationResults();

        StageMetadata stageMetadata = stageConfigurationManager.getStage(stageDef.getStageName());
        RemoteServer remoteServer = remoteServerConfigurationManager.getRemoteServerById(stageDef.getServerId());
        // A server id that finds no server counts as local, as does a server that is not remote.
        boolean remote = remoteServer != null && remoteServer.isRemote();
        
        // Fully qualified because this results type is a different class from the imported
        // platform ValidationResults.
        com.g1.dcg.stage.ValidationResults stageResults = settingsValidator.validateStageSettings(stageMetadata, stageDef.getStageName(), stageDef.getLabel(), stageDef.getSettings(), remote);
        
        // A null result adds no errors, so the returned results stay empty.
        if (stageResults != null) {
            results.mergeResults(ValidationErrorType.Stage, stageDef.getLabel(), stageDef.getDataflowLabel(), Arrays.asList(stageResults.getErrors()));
        }
        
        return results;
    }

}
