/*
 * Flags a process flow version whose activity list is null or empty with one Processflow error. A
 * null flow passes with no errors.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

public class NoActivitiesRule implements ValidationRule
{
	@Override
	public ValidationResults validate(Object obj)
	{
		assert(obj instanceof ProcessFlowVersionDefinition);

		ValidationResults results = new ValidationResults();
		
		ProcessFlowVersionDefinition flow = (ProcessFlowVersionDefinition) obj;

		if (flow != null)
		{
			if (flow.getActivities() == null || flow.getActivities().size() == 0)
			{
				// No element label applies to a flow-wide problem, so an empty string is passed as
				// the subject.
				results.addError(ValidationErrorType.Processflow, "", "No activities have been added");
			}
		}
		
		return(results);
	}
}
