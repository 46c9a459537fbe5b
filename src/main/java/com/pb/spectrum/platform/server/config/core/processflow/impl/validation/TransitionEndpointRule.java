/*
 * Verifies that every transition of a process flow version names both endpoints and that each
 * endpoint is one of the flow's own activity objects. Activities are first indexed by id. Then
 * each transition's from and to sides are checked independently, so a single transition can add up
 * to two Transition errors.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitionEndpointRule implements ValidationRule
{
	@Override
	public ValidationResults validate(Object obj)
	{
		assert(obj instanceof ProcessFlowVersionDefinition);

		ValidationResults results = new ValidationResults();
		
		ProcessFlowVersionDefinition flow = (ProcessFlowVersionDefinition) obj;
		
		List<ProcessFlowActivityDefinition> activities = flow.getActivities();
		// With duplicate ids the later activity overwrites the earlier one in the map. A
		// transition pointing at the earlier object is then reported as not existing.
		Map<String, ProcessFlowActivityDefinition> activityMap = new HashMap<String, ProcessFlowActivityDefinition>();
		for (ProcessFlowActivityDefinition activity : activities)
		{
			activityMap.put(activity.getActivityId(),activity);
		}
		
		List<ProcessFlowTransitionDefinition> transitions = flow.getTransitions();
		for (ProcessFlowTransitionDefinition transition : transitions)
		{
			if (transition.getFromActivity() == null)
			{
				results.addError(ValidationErrorType.Transition, transition.getLabel(), "Transition " + transition.getLabel() + " has no 'from activity' specified");
			}
			else
			{
				// This compares references, not equals. An endpoint with a matching id but a
				// different object instance is reported as missing. So is an id absent from the
				// map, because the lookup gives null.
				if (transition.getFromActivity() != activityMap.get(transition.getFromActivity().getActivityId()))
				{
					results.addError(ValidationErrorType.Transition, transition.getLabel(), "Transition " + transition.getLabel() + " 'from activity' does not exist in the process flow");
				}
			}
			
			// The to side is checked even when the from side failed, so a transition with both
			// ends null reports two errors.
			if (transition.getToActivity() == null)
			{
				results.addError(ValidationErrorType.Transition, transition.getLabel(), "Transition " + transition.getLabel() + " has no 'to activity' specified");
			}
			else
			{
				if (transition.getToActivity() != activityMap.get(transition.getToActivity().getActivityId()))
				{
					results.addError(ValidationErrorType.Transition, transition.getLabel(), "Transition " + transition.getLabel() + " 'to activity' does not exist in the process flow");
				}
			}
		}

		return(results);
	}

}
