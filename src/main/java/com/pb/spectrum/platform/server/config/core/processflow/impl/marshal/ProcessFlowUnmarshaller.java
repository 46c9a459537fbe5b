/*
 * Reads an exported process flow XML document into a ProcessFlowVersionDefinition. unmarshal
 * parses raw bytes into a DOM Document and passes it to unmarshall. The flow's name comes from the
 * definition stored under the root's id, or from a new definition when none is stored, so
 * setProcessFlowPersistenceManager must be called first. Activities are read before transitions
 * and indexed by id, because TransitionUnmarshaller resolves each transition's from and to
 * references through that index. Properties and notifications follow, and an absent section gives
 * an empty list or map, never null.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DefinitionPropertyBuilder;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.NotificationDefinitionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowPersistenceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProcessFlowUnmarshaller extends AbstractMarshaller implements Unmarshaller<ProcessFlowVersionDefinition>, ProcessFlowXML
{	
	private static final Log log = LogFactory.getLog(ProcessFlowUnmarshaller.class);
	
	private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();
	/**
	 * Injected through the setter; unmarshall calls load on it without a null check.
	 */
	private ProcessFlowPersistenceManager processFlowPersistenceManager;
	
	public void setProcessFlowPersistenceManager(ProcessFlowPersistenceManager processFlowPersistenceManager) {
		this.processFlowPersistenceManager = processFlowPersistenceManager;
	}

	public ProcessFlowUnmarshaller() {}

	public ProcessFlowVersionDefinition unmarshal(byte[] processFlowXML) throws ParserConfigurationException, SAXException, IOException, MarshallerException
	{	
		Document document = XMLUtil.createDocument(new ByteArrayInputStream(processFlowXML));
		return this.unmarshall(document);
	}
	
	@Override
	public ProcessFlowVersionDefinition unmarshall(Node rootNode) throws MarshallerException 
	{	
		ProcessFlowVersionDefinition pflow = new ProcessFlowVersionDefinition();
		
		// rootNode must be a Document, as built by unmarshal; passing an Element here throws
		// ClassCastException.
		Element rootElement = ((Document) rootNode).getDocumentElement();
		
		// The schema version is only written to the debug log; it is neither checked nor stored on
		// the result.
		String schemaVersion = getNodeValue(rootElement, SCHEMA_VERSION_ATTR);
		if (log.isDebugEnabled()) 
		{
			log.debug("Process Flow schemaVersion=" + schemaVersion);
		}
		
		// Reads the root element's id attribute, giving null when it is absent.
		String processFlowName = getNodeValue(rootElement, "@id", null);
		
		ProcessFlowDefinition processFlowDefinition = processFlowPersistenceManager.load(processFlowName);
		
		if (processFlowDefinition == null) {
			// When nothing is stored under that name, a fresh definition with a random UUID is
			// built only so its name can be copied; nothing is saved here.
			processFlowDefinition = new ProcessFlowDefinition(UUID.randomUUID().toString(), processFlowName);
		}
		
		pflow.setName(processFlowDefinition.getName());
		pflow.setCreatedBy(getNodeValue(rootElement, CREATED_BY, null));
		// getDate yields null for a missing or unparsable date, so both dates may be null on the
		// result.
		pflow.setCreatedDate(getDate(rootElement, CREATED_DATE));
		pflow.setLastModifiedBy(getNodeValue(rootElement, LAST_MODIFIED_BY, null));
		pflow.setLastModifiedDate(getDate(rootElement, LAST_MODIFIED_DATE));
		ActivityUnmarshaller activityUnmarshaller = new ActivityUnmarshaller(new ActivityLocationUnmarshaller());
		List<ProcessFlowActivityDefinition> activities = getActivities(rootElement, activityUnmarshaller);
		// Index of activities by activity id; if two activities share an id, the one read later
		// replaces the earlier, and transitions then point to it.
		Map<String, ProcessFlowActivityDefinition> activityMap = new HashMap<String, ProcessFlowActivityDefinition>();
		for(ProcessFlowActivityDefinition activity : activities)
		{
			activityMap.put(activity.getActivityId(), activity);
		}
		// The index is complete before any transition is read, so both ends of every transition
		// can be looked up; an unknown id becomes a null end.
		TransitionUnmarshaller transitionUnmarshaller = new TransitionUnmarshaller(activityMap);
		pflow.setActivities(activities);
		List<ProcessFlowTransitionDefinition> transitions = getTransitions(rootElement, transitionUnmarshaller);
		pflow.setTransitions(transitions);
		pflow.setProperties(getProperties(rootElement));
		pflow.setNotifications(getNotifications(rootElement));
		
		return pflow;
	}
	
	
	private List<ProcessFlowActivityDefinition> getActivities(Node rootElement, ActivityUnmarshaller activityUnmarshaller) throws MarshallerException 
	{
		List<ProcessFlowActivityDefinition> activities = new ArrayList<ProcessFlowActivityDefinition>();
		
		Element activitiesElement = (Element) getNode(rootElement, ACTIVITIES);
		
		if (activitiesElement != null) 
		{
			NodeList nodeList = getNodes(activitiesElement, "activity");
			for (int i = 0; i < nodeList.getLength(); i++) 
			{	
				Element node = (Element) nodeList.item(i);
				// Activities are read in document order, and the list keeps that order.
				activities.add((ProcessFlowActivityDefinition) activityUnmarshaller.unmarshall(node));
			}
			
		}
		return(activities);
	}
	
	private List<ProcessFlowTransitionDefinition> getTransitions(Node rootElement, TransitionUnmarshaller transitionUnmarshaller) throws MarshallerException
	{
		List<ProcessFlowTransitionDefinition> transitions = new ArrayList<ProcessFlowTransitionDefinition>();
		
		Element transitionsElement = (Element) getNode(rootElement, TRANSITIONS);
		
		if (transitionsElement != null) 
		{
			NodeList nodeList = getNodes(transitionsElement, "transition");
			for (int i = 0; i < nodeList.getLength(); i++) 
			{	
				Element node = (Element) nodeList.item(i);
				transitions.add(transitionUnmarshaller.unmarshall(node));
			}
		}
		return transitions;
	}

	private List<NotificationDefinition> getNotifications(Node rootElement) throws MarshallerException {
		// A new notification reader is created on each call, and each notification element is
		// passed to it in document order.
		NotificationDefinitionUnmarshaller notificationUnmarshaller = new NotificationDefinitionUnmarshaller();
		List<NotificationDefinition> notifications = new ArrayList<NotificationDefinition>();
		Element notificationsElement = (Element) getNode(rootElement, NOTIFICATIONS);
		if(notificationsElement != null)
		{
			NodeList nodeList = getNodes(notificationsElement, "notification");
			for(int i = 0; i < nodeList.getLength(); i++)
			{
				Element node = (Element) nodeList.item(i);
				notifications.add(notificationUnmarshaller.unmarshall(node));
			}
		}
		return notifications;
	}
	
	
	/**
	 * Delegates to DefinitionPropertyBuilder when a properties element exists, and returns an
	 * immutable empty map when the element is absent or the builder returns null.
	 */
	private Map<String, String> getProperties(Node rootElement) throws MarshallerException 
	{
		Map<String, String> props = null;
		Element propertiesElement = (Element) getNode(rootElement,
				PROPERTIES);
		if (propertiesElement != null) {
			props = definitionPropertyBuilder
					.getProperties(propertiesElement);
		}
		return props != null ? props : Collections.<String, String> emptyMap();
	}

	/**
	 * Parses the element's text with the formatter from DATE_FORMAT.get(). A parse failure is
	 * logged as a warning and returns null, so a bad date never aborts the import.
	 */
	private Date getDate(Node element, String elementName) throws MarshallerException {
		Date date = null;
		String dateStr = getStringValue(element, elementName);
		if (dateStr != null) {
			try {
				date = DATE_FORMAT.get().parse(dateStr);
			} catch (ParseException e) {
				log.warn("Invalid date format specified in process flow import [" + dateStr + "]");
			}
		}
		return date;
		
	}
}
