/*
 * Requires that a process flow version contain at least one activity whose name is exactly
 * "success", with case counting. Otherwise one Processflow error is added. A null flow adds no
 * error.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

import java.util.List;

public class NoSuccessRule implements ValidationRule
{
	@Override
	public ValidationResults validate(Object obj)
	{
		assert(obj instanceof ProcessFlowVersionDefinition);

		ValidationResults results = new ValidationResults();
		
		ProcessFlowVersionDefinition flow = (ProcessFlowVersionDefinition) obj;

		int numSuccesses = 0;
		if (flow != null)
		{
			List<ProcessFlowActivityDefinition> activities = flow.getActivities();
			// The loop condition ends the scan at the first match, so numSuccesses is only ever 0
			// or 1. With activities [a, success, b], the scan stops after index 1.
			for (int x=0;x<activities.size() && numSuccesses == 0;x++)
			{
				if ("success".equals(activities.get(x).getActivityName()))
				{
					numSuccesses++;
				}
			}
			
			if (numSuccesses == 0)
			{
				results.addError(ValidationErrorType.Processflow,"", "Process flow does not contain a success activity");
			}
		}
		
		return(results);
	}
}
