/*
 * Checks one process flow activity against its registered metadata. The activity's name and type
 * are looked up through the configuration manager. If metadata exists, the activity's input and
 * output counts are compared with the interface's. Each mismatch adds one Activity error keyed by
 * the label, so one activity can yield zero, one or two errors.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterface;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;

public class ActivityLocationsRule implements ValidationRule
{
	/**
	 * Injected via the setter and dereferenced on every validate call, so it must be set before
	 * validation runs.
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
		
		ActivityMetadata metadata = processFlowConfigurationManager.getActivity(activity.getActivityName(), activity.getType());
		
		// A null lookup adds no error here; UnregisteredActivityRule reports that case for the
		// same name and type.
		if (metadata != null)
		{
			ActivityInterface iface = metadata.getActivityInterface();
		
			// Dynamic inputs skip the count check. For example, an interface with 2 fixed inputs
			// and an activity with 3 gives an error.
			if (!iface.isDynamicInputs() && activity.getInputs().length != iface.getInputs().size())
			{
				results.addError(ValidationErrorType.Activity, activity.getLabel(), "Number of inputs doesn't match metadata for " + activity.getLabel());
			}
			if (!iface.isDynamicOutputs() && activity.getOutputs().length != iface.getOutputs().size())
			{
				results.addError(ValidationErrorType.Activity, activity.getLabel(), "Number of outputs doesn't match metadata for " + activity.getLabel());
			}
		}
		
		return(results);
	}

}
