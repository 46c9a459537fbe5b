/*
 * Reads one transition element into a ProcessFlowTransitionDefinition. Its id, label, type and
 * condition are copied as text, and its from_ref and to_ref ids are looked up in the activity map
 * passed to the constructor.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class TransitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<ProcessFlowTransitionDefinition>, TransitionXML
{
	/**
	 * The constructor replaces this initial map with the caller's map, storing it as given, so the
	 * map must already hold every activity before unmarshall is called.
	 */
	private Map<String, ProcessFlowActivityDefinition> activities = new HashMap<String, ProcessFlowActivityDefinition>();
	
	public TransitionUnmarshaller(Map<String, ProcessFlowActivityDefinition> activities)
	{
		this.activities = activities;
	}
	
	@Override
	public ProcessFlowTransitionDefinition unmarshall(Node rootNode) throws MarshallerException 
	{	
		ProcessFlowTransitionDefinition transition = new ProcessFlowTransitionDefinition();
		
		transition.setTransitionId(getNodeValue(rootNode, "@id"));
		transition.setLabel(getNodeValue(rootNode, LABEL));
		transition.setTransitionType(getNodeValue(rootNode, TRANSITION_TYPE));
		transition.setCondition(getNodeValue(rootNode, CONDITION));
		String fromActivityId = getNodeValue(rootNode, FROM_REF_ATTR); 
		// An id that is not in the map gives null for that end without any error; for example,
		// from_ref "a3" when only "a1" and "a2" were read leaves the from activity null.
		transition.setFromActivity(activities.get(fromActivityId));
		String toActivityId = getNodeValue(rootNode,TO_REF_ATTR);
		transition.setToActivity(activities.get(toActivityId));
		
		return transition;
	}
}
