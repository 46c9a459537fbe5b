/*
 * Writes a ProcessflowOptions object as XML under a given parent node, as one root element that
 * holds an activity-options section and a destinations section. marshall creates the root, then
 * addActivitiesElement writes one option per activity with its label and its inputs and outputs,
 * and addNotificationsElement writes one destination per notification address. Every location goes
 * through one shared ActivityLocationMarshaller. A section whose source list is null is left out,
 * while an empty list still writes an empty wrapper element.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessflowOptions;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProcessFlowOptionsMarshaller extends AbstractMarshaller
	implements Marshaller<ProcessflowOptions>, ProcessflowOptionsXml 
{
	
	/**
	 * One static instance writes every input and output location for all instances of this class.
	 */
	private static final ActivityLocationMarshaller marshaller = new ActivityLocationMarshaller();

	public ProcessFlowOptionsMarshaller() {}

	@Override
	public void marshall(ProcessflowOptions def, Node parentElement)
			throws MarshallerException {
		Element rootElement = this.addElement(parentElement, PROCESS_FLOW_OPTIONS);
		
		addActivitiesElement(rootElement, def);
		addNotificationsElement(rootElement, def.getNotificationAddresses());
		
	}

	

	private void addActivitiesElement(Element rootElement,
			ProcessflowOptions def) throws MarshallerException {
		// A null activity list leaves out the whole activity_options element; an empty list writes
		// the element with no children.
		if(def.getActivities() != null)
		{
			Element activitiesElement = addElement(rootElement, ACTIVITY_OPTIONS, null);
			
			for(String activity : def.getActivities())
			{
				Element activityElement = addElement(activitiesElement, ACTIVITY_OPTION, null);
				addElement(activityElement, ACTIVITY_LABEL, activity);
				// The "inputs" and "outputs" wrapper names are literals rather than interface
				// constants, so ProcessFlowOptionsUnmarshaller must use the same spellings to find
				// them again.
				addLocations(activityElement, "inputs", def.getInputs(activity));
				addLocations(activityElement, "outputs", def.getOutputs(activity));
			}
		}
		
	}
	
	private void addNotificationsElement(Element rootElement,
			List<String> notificationAddresses) throws MarshallerException {
		if(notificationAddresses != null)
		{
			Element destinationElement = addElement(rootElement, DESTINATIONS, null);
			for(String notificationAddress : notificationAddresses)
			{
				addElement(destinationElement, DESTINATION, notificationAddress);
			}
		}
	}

	
		
	
	/**
	 * Writes an element named by name under rootElement and marshals each location into it in list
	 * order. A null list writes no wrapper at all, which the reader treats the same as an empty
	 * one.
	 */
	private void addLocations(Element rootElement, String name, List<ActivityInterfaceLocation> locations) throws MarshallerException
	{
		if(locations != null)
		{
			Element locationsElement = addElement(rootElement, name, null);
			for(ActivityInterfaceLocation location : locations)
			{
				marshaller.marshall(location, locationsElement);
			}
		}
	}
	

}
