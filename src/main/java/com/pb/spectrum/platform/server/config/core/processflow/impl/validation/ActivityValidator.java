/*
 * Validates every activity of a process flow version by passing each one to the base Validator's
 * validate and merging each returned result into one ValidationResults. An empty activity list
 * gives empty results.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.Validator;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

import java.util.List;

public class ActivityValidator extends Validator
{
	@Override
	public ValidationResults validate(Object obj) 
	{
		assert(obj != null);
		assert(obj instanceof ProcessFlowVersionDefinition);
		ValidationResults results = new ValidationResults();
		
		ProcessFlowVersionDefinition pflow = (ProcessFlowVersionDefinition) obj;
		if (pflow != null)
		{
			List<ProcessFlowActivityDefinition> activities = pflow.getActivities();
			for (ProcessFlowActivityDefinition activity : activities)
			{
				// Merging keeps the errors from all activities instead of stopping at the first
				// activity that fails.
				results.mergeResults(super.validate(activity));
			}
		}
		
		return(results);
	}

}
