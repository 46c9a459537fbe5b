/*
 * Rebuilds a ProcessflowOptions object from the XML written by ProcessFlowOptionsMarshaller.
 * unmarshall starts from a new, empty options object and lets getActivities fill each activity's
 * inputs and outputs. It then sets the notification addresses from getNotifications. getLocations
 * and getNotifications return empty lists when their wrapper element is absent, so a section
 * written as null comes back as an empty list.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessflowOptions;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessFlowOptionsUnmarshaller extends AbstractMarshaller
			implements Unmarshaller<ProcessflowOptions>, ProcessflowOptionsXml 
{
	/**
	 * One static instance reads every input and output location for all instances of this class.
	 */
	private static final ActivityLocationUnmarshaller unmarshaller = new ActivityLocationUnmarshaller();
	
	public ProcessFlowOptionsUnmarshaller() {}

	@Override
	public ProcessflowOptions unmarshall(Node rootNode) throws MarshallerException 
	{	
		ProcessflowOptions pflow = new ProcessflowOptions();

		getActivities(pflow, rootNode);
		pflow.setNotificationAddresses(getNotifications(rootNode));

		return pflow;
	}

	
	private void getActivities(ProcessflowOptions pflow, Node rootElement) throws MarshallerException 
	{
		Element activitiesElement = (Element) getNode(rootElement, ACTIVITY_OPTIONS);
		
		if (activitiesElement != null) 
		{
			NodeList nodeList = getNodes(activitiesElement, ACTIVITY_OPTION);
			for (int i = 0; i < nodeList.getLength(); i++) 
			{	
				Element activityNode = (Element) nodeList.item(i);
				// The label is the key passed to setInputs and setOutputs, and options are read in
				// document order, so for a repeated label the later option's calls come last.
				String activity = this.getStringValue(activityNode, ACTIVITY_LABEL);
				
				pflow.setInputs(activity, this.getLocations(activityNode, "inputs"));
				pflow.setOutputs(activity, this.getLocations(activityNode, "outputs"));
				
			}
		}
	}
	
	private List<ActivityInterfaceLocation> getLocations(Element rootElement, String elementName) throws MarshallerException
	{
		List<ActivityInterfaceLocation> locations = new ArrayList<ActivityInterfaceLocation>();
		Element locationsElement = (Element)this.getNode(rootElement, elementName);
		if(locationsElement != null)
		{
			// Every child element of the wrapper is read as a location, whatever its tag name, so
			// only location elements may appear inside inputs or outputs.
			NodeList locationsNodes = getChildElements(locationsElement);
			for(int i = 0 ; i < locationsNodes.getLength(); i++)
			{
				Element node = (Element) locationsNodes.item(i);
				locations.add(unmarshaller.unmarshall(node));
			}
		}
		return locations;
	}
	
	private List<String> getNotifications(Node rootNode) throws MarshallerException
    {
        List<String> notifications = new ArrayList<String>();
        Element notificationsElement = (Element) getNode(rootNode, DESTINATIONS);
        if (notificationsElement != null) 
        {
            NodeList nodeList = getNodes(notificationsElement, DESTINATION);
            for (int i = 0; i < nodeList.getLength(); i++) 
            {
                // The destination's whole text content becomes the address, untrimmed, so
                // surrounding whitespace in the XML is kept.
                notifications.add(nodeList.item(i).getTextContent());
            }

        }
        return notifications;

    }

	
}
