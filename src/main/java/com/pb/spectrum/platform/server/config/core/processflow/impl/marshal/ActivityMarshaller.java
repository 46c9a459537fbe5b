/*
 * Writes one process flow activity as an activity element. The element holds the activity's name,
 * type and label, optional split and join markers, optional settings, and its input and output
 * locations. Locations are handed to a fresh ActivityLocationMarshaller for each activity.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActivityMarshaller extends AbstractMarshaller implements Marshaller<ProcessFlowActivityDefinition>, ActivityXML {

	@Override
	public void marshall(ProcessFlowActivityDefinition activity, Node parentElement) throws MarshallerException {
		Element rootElement = addElement(parentElement, ACTIVITY);
		rootElement.setAttribute(ID, activity.getActivityId());

		addElement(rootElement, ACTIVITY_NAME, activity.getActivityName());
		addElement(rootElement, ACTIVITY_TYPE, activity.getType());
		addElement(rootElement, LABEL, activity.getLabel());

		// Split and join are written only when present, each as an element whose type attribute
		// carries the kind.
		if (activity.getSplit() != null) {
			Element splitElement = addElement(rootElement, SPLIT);
			splitElement.setAttribute(TYPE, activity.getSplit().getSplitType());
		}
		if (activity.getJoin() != null) {
			Element joinElement = addElement(rootElement, JOIN);
			joinElement.setAttribute(TYPE, activity.getJoin().getJoinType());
		}
		// Blank or whitespace-only settings produce no element. The text is XML-escaped before it
		// goes into CDATA, so ActivityUnmarshaller must unescape it to get the original back.
		if (activity.getSettings() != null && activity.getSettings().trim().length() != 0) {
			String settingsStr = StringEscapeUtils.escapeXml(activity.getSettings());
			Element settingsElement = addElement(rootElement, SETTINGS);
			addCDATASection(settingsElement, settingsStr);
		}

		ActivityLocationMarshaller locationMarshaller = new ActivityLocationMarshaller();
		addLocations(rootElement, INPUTS, activity.getInputs(), locationMarshaller);
		addLocations(rootElement, OUTPUTS, activity.getOutputs(), locationMarshaller);
	}

	private void addLocations(Element rootElement, String name, ActivityInterfaceLocation[] locations,
			Marshaller<ActivityInterfaceLocation> marshaller) throws MarshallerException {
		// A null array writes no wrapper, while an empty array writes an empty inputs or outputs
		// element.
		if (locations != null) {
			Element locationsElement = addElement(rootElement, name, null);
			for (ActivityInterfaceLocation location : locations) {
				marshaller.marshall(location, locationsElement);
			}
		}
	}
}
