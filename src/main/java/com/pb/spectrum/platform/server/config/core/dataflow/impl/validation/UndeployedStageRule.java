package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;

/**
 * This class is used to detect undeployed stages
 * used in a dataflow.
 */
public class UndeployedStageRule implements ValidationRule {
	
	private StageDescriptorProvider stageDescriptorProvider;
	
	/**
	 * The provider is used without a null check, so it must be non-null for validate to work.
	 */
	public UndeployedStageRule(StageDescriptorProvider stageDescriptorProvider) {
		this.stageDescriptorProvider = stageDescriptorProvider;
	}

	/**
	 * This method checks to see if a stage is currently deployed
	 * by attempting to retrieve the StageDescriptor for the stage.
	 * If this returns a null then the stage being used in the
	 * dataflow is not deployed, and an error is added to the
	 * returned ValidationResults.
	 */
	@Override
	public ValidationResults validate(Object object) {
		// With assertions off a wrong type fails at the cast below instead.
		assert object instanceof DataflowStageDefinition;

        ValidationResults results = new ValidationResults();

        // Check whether the StageDescriptor can be retrieved
        DataflowStageDefinition dataflowStageDefinition = (DataflowStageDefinition)object;
        StageMetadata stageDescriptor = stageDescriptorProvider.getStage(dataflowStageDefinition.getStageName());
        
        // If null then the Stage is not deployed
        if(stageDescriptor == null) {
        	// Uses the stage name, not the label, so the message reports the deployable stage
        	// type.
        	String msg = "Stage " + dataflowStageDefinition.getStageName() + " is not deployed";
        	// Add an error to ValidationResults stating that the stage is undeployed
        	results.addError(ValidationErrorType.Stage, dataflowStageDefinition.getStageName(), dataflowStageDefinition.getDataflowLabel(), msg);
        }

        return results;
	}
}
