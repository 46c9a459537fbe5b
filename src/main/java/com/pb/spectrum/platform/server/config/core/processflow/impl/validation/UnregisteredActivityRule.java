/*
 * Reports an activity whose name and type are unknown to the configuration manager. A null
 * metadata lookup adds one Activity error, and any non-null result passes.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;

public class UnregisteredActivityRule implements ValidationRule
{
	/**
	 * Injected via the setter and dereferenced unconditionally in validate, so it must be set
	 * first.
	 */
	private ProcessFlowConfigurationManager processFlowConfigurationManager;
	
	public void setProcessFlowConfigurationManager(ProcessFlowConfigurationManager processFlowConfigurationManager)
	{
		this.processFlowConfigurationManager = processFlowConfigurationManager;
	}
	
	@Override
	public ValidationResults validate(Object obj)
	{
		assert(obj instanceof ProcessFlowActivityDefinition);

		ValidationResults results = new ValidationResults();
		
		ProcessFlowActivityDefinition activity = (ProcessFlowActivityDefinition) obj;
		
		ActivityMetadata reg = processFlowConfigurationManager.getActivity(activity.getActivityName(),activity.getType());
		if (reg==null)
		{
			// Unlike ActivityLocationsRule, this rule keys and words the error by activity name
			// rather than by label.
			results.addError(ValidationErrorType.Activity,activity.getActivityName(), "Activity " + activity.getActivityName() + " is not available");
		}	

		return(results);
	}
}
