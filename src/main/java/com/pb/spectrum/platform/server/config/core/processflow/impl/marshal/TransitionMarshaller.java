/*
 * Writes one transition as an element with id, from_ref and to_ref attributes and label, type and
 * condition child elements. The two refs hold the ids of the transition's activities, which
 * TransitionUnmarshaller turns back into activity objects.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransitionMarshaller extends AbstractMarshaller 
	implements Marshaller<ProcessFlowTransitionDefinition>, TransitionXML 
{
	public TransitionMarshaller(){}

	@Override
	public void marshall(ProcessFlowTransitionDefinition transition, Node parentElement) throws MarshallerException 
	{
		Element rootElement = this.addElement(parentElement, TRANSITION);
		rootElement.setAttribute("id", transition.getTransitionId());
		// Both ends must be set: a null from or to activity throws NullPointerException on this
		// line or the next.
		rootElement.setAttribute(FROM_REF, transition.getFromActivity().getActivityId());
		rootElement.setAttribute(TO_REF, transition.getToActivity().getActivityId());
		
		addElement(rootElement, LABEL, transition.getLabel());
		addElement(rootElement, TRANSITION_TYPE, transition.getTransitionType());
		addElement(rootElement, CONDITION, transition.getCondition());
	}
}
