/*
 * Reports each "success" activity that no transition leads into. The success activities are
 * gathered into a set and every transition's target is removed from it. Whatever remains gets one
 * Activity error per activity.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

import java.util.HashSet;
import java.util.Set;

public class UnconnectedSuccessRule implements ValidationRule
{
	
	@Override
	public ValidationResults validate(Object obj)
	{
		assert(obj instanceof ProcessFlowVersionDefinition);

		ValidationResults results = new ValidationResults();
		
		ProcessFlowVersionDefinition flow = (ProcessFlowVersionDefinition) obj;
		
		if (flow != null)
		{
			Set<ProcessFlowActivityDefinition> successActivities = this.getSuccessActivities(flow);
			for (ProcessFlowTransitionDefinition transition : flow.getTransitions())
			{
				// Only incoming transitions count; a success activity that is only a transition
				// source stays in the set. Removal relies on the definition's equals and hashCode,
				// and a null target removes nothing. For example, two success activities with one
				// of them targeted give one error.
				successActivities.remove(transition.getToActivity());
			}
			if (successActivities.size() > 0)
			{
				this.addErrors(results, successActivities);
			}
		}
		
		return(results);
	}
	
	private void addErrors(ValidationResults response, Set<ProcessFlowActivityDefinition> successActivities) 
	{
		for (ProcessFlowActivityDefinition activity : successActivities)
		{
			response.addError(ValidationErrorType.Activity, activity.getLabel(), "Activity [" + activity.getLabel() + "] cannot be unconnected.");
		}
	}

	/**
	 * The activity name is matched exactly against "success", the same test NoSuccessRule uses.
	 */
	private Set<ProcessFlowActivityDefinition> getSuccessActivities(ProcessFlowVersionDefinition flow) 
	{
		Set<ProcessFlowActivityDefinition> successActivities = new HashSet<ProcessFlowActivityDefinition>();
		for (ProcessFlowActivityDefinition activity : flow.getActivities())
		{
			if ("success".equals(activity.getActivityName()))
			{
				successActivities.add(activity);
			}
		}
		return(successActivities);
	}

}
