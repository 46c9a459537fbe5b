/*
 * Rebuilds process flow activities from activity elements and records each one by id. Locations
 * are read through an ActivityLocationUnmarshaller passed in by the caller. Sharing one such
 * instance lets locations and references resolve to the same objects across all activities of a
 * flow.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityUnmarshaller extends AbstractMarshaller implements ActivityXML {
    private ActivityLocationUnmarshaller locationUnmarshaller;
    /**
     * Activities read so far, keyed by activity id; a later activity with the same id replaces the
     * earlier one.
     */
    private Map<String, ProcessFlowActivityDefinition> activities;

    ActivityUnmarshaller(ActivityLocationUnmarshaller locationUnmarshaller) {
        this.locationUnmarshaller = locationUnmarshaller;
        activities = new HashMap<String, ProcessFlowActivityDefinition>();
    }

    public Object unmarshall(Element rootElement) throws MarshallerException {
		ProcessFlowActivityDefinition activity = new ProcessFlowActivityDefinition();

		activity.setActivityId(getNodeValue(rootElement, ID_ATTR));
		activity.setActivityName(getNodeValue(rootElement, ACTIVITY_NAME));
		activity.setType(getNodeValue(rootElement, ACTIVITY_TYPE));
		activity.setLabel(getNodeValue(rootElement, LABEL));

		Element splitElement = (Element)getNode(rootElement, SPLIT);
		activity.getSplit().setSplitType(getNodeValue(splitElement, TYPE_ATTR));

		Element joinElement = (Element)getNode(rootElement, JOIN);
		activity.getJoin().setJoinType(getNodeValue(joinElement, TYPE_ATTR));

        String settingsStr = getNodeValue(rootElement, SETTINGS);
        // Reverses the XML escaping that ActivityMarshaller applies before putting settings into
        // CDATA.
        settingsStr = StringEscapeUtils.unescapeXml(settingsStr);
        activity.setSettings(settingsStr);

		activity.setInputs(getLocations(rootElement, INPUTS));
		activity.setOutputs(getLocations(rootElement, OUTPUTS));

		activities.put(activity.getActivityId(), activity);

		return activity;
    }

    public Map getActivities() {
        return activities;
    }

    /**
     * Returns an empty array, never null, when the wrapper element is missing, so an activity
     * written with null inputs or outputs reads back with empty arrays.
     */
    private ActivityInterfaceLocation[] getLocations(Element rootElement, String elementName) throws MarshallerException {
        List<ActivityInterfaceLocation> locations = new ArrayList<ActivityInterfaceLocation>();

        Element locationsElement = (Element)getNode(rootElement, elementName);
        if (locationsElement != null) {
            // "*" selects every child element in document order, whatever its name, and the
            // location unmarshaller then picks the kind from the element name.
            NodeList nodeList = getNodes(locationsElement, "*");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element node = (Element)nodeList.item(i);
                locations.add(locationUnmarshaller.unmarshall(node));
            }
        }

        return locations.toArray(new ActivityInterfaceLocation[locations.size()]);
    }
}
