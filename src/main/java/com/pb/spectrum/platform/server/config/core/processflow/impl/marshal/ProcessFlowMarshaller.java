/*
 * Serializes an imported process flow into XML text. The one-argument marshall builds a fresh DOM
 * document, fills it through the two-argument marshall and renders it as a string. The tree has a
 * process_flow root carrying the schema version, id and exposed flag. Below it come audit fields,
 * activities, transitions, properties and notifications, each section handed to its own marshaller
 * or builder.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DefinitionPropertyBuilder;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.NotificationDefinitionMarshaller;
import com.pb.spectrum.platform.server.config.core.processflow.impl.ImportedProcessflow;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProcessFlowMarshaller extends AbstractMarshaller implements Marshaller<ImportedProcessflow>, ProcessFlowXML {
    /**
     * One builder is kept for the life of the marshaller and reused for every properties section.
     */
    private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();

    public String marshall(ImportedProcessflow processFlowDefinition) throws MarshallerException {
        try {
            Document document = XMLUtil.createDocument();
            marshall(processFlowDefinition, document);
            // ParserConfigurationException can only come from creating the document; it is wrapped
            // so callers deal with MarshallerException alone.
            return XMLUtil.asXML(document);
        } catch (ParserConfigurationException e) {
            throw new MarshallerException(e);
        }
    }

    @Override
    public void marshall(ImportedProcessflow def, Node parentElement) throws MarshallerException {
        Element rootElement = addElement(parentElement, "process_flow");
        // The version written is always 6.0, whatever version the flow was read with;
        // ImportProcessFlowUnmarshaller treats a missing version as 5.
        rootElement.setAttribute("schema_version", "6.0");
        // The root id is the flow's name, which is taken from the wrapped version definition.
        rootElement.setAttribute(ID, def.getName());
        // Written as "true" or "false", the form ImportProcessFlowUnmarshaller reads back into the
        // exposed flag.
        rootElement.setAttribute("exposed", Boolean.toString(def.isExposed()));

        addElement(rootElement, "created_by", def.getProcessFlow().getCreatedBy());
        addDateElement(rootElement, "created_date", def.getProcessFlow().getCreatedDate());
        addElement(rootElement, "last_modified_by", def.getProcessFlow().getLastModifiedBy());
        addDateElement(rootElement, "last_modified_date", def.getProcessFlow().getLastModifiedDate());
        // Child sections follow in a fixed order: audit fields, activities, transitions,
        // properties, notifications. A null activities, transitions or notifications list omits
        // that section.
        addActivitiesElement(rootElement, "activities", def.getProcessFlow().getActivities());
        addTransitionsElement(rootElement, "transitions", def.getProcessFlow().getTransitions());
        addPropertiesElement(rootElement, "properties", def.getProcessFlow().getProperties());
        addNotificationsElement(rootElement, "notifications", def.getProcessFlow().getNotifications());
    }


    private void addActivitiesElement(Element rootElement, String elementName, List<ProcessFlowActivityDefinition> activities) throws MarshallerException {
        if (activities != null) {
            ActivityMarshaller activityMarshaller = new ActivityMarshaller();
            // The wrapper is written even for an empty list, giving an empty activities element;
            // each activity is nested inside it.
            Element activitiesElement = addElement(rootElement, elementName, null);
            for (ProcessFlowActivityDefinition activity : activities) {
                activityMarshaller.marshall(activity, activitiesElement);
            }
        }
    }

    private void addTransitionsElement(Element rootElement, String elementName, List<ProcessFlowTransitionDefinition> transitions) throws MarshallerException {
        if (transitions != null) {
            // A new TransitionMarshaller is made for each call and used for every transition in
            // the list.
            TransitionMarshaller transitionMarshaller = new TransitionMarshaller();
            Element transitionsElement = addElement(rootElement, elementName, null);
            for (ProcessFlowTransitionDefinition transition : transitions) {
                transitionMarshaller.marshall(transition, transitionsElement);
            }
        }
    }

    private void addPropertiesElement(Element rootElement, String elementName, Map<String, String> props) throws MarshallerException {
        definitionPropertyBuilder.marshall(rootElement, elementName, props);
    }

    /**
     * A null date writes no element. Text uses DATE_FORMAT, so any reader must parse
     * the same locale-dependent short pattern.
     */
    private void addDateElement(Element element, String name, Date date) {
        if (date != null) {
            addElement(element, name, DATE_FORMAT.get().format(date));
        }
    }

    private void addNotificationsElement(Element rootElement, String elementName, List<NotificationDefinition> notifications) throws MarshallerException {
        if (notifications != null) {
            // Works like activities: an empty list still yields an empty notifications element.
            NotificationDefinitionMarshaller notificationMarshaller = new NotificationDefinitionMarshaller();
            Element notificationsElement = addElement(rootElement, elementName, null);
            for (NotificationDefinition notification : notifications) {
                notificationMarshaller.marshall(notification, notificationsElement);
            }
        }
    }
}
