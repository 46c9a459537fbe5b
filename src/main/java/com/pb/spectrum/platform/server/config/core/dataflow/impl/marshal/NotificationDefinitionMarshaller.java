/*
 * Writes a notification as an element with an id attribute and child elements for its event types,
 * subject and message templates, and destinations. The entry point calls the EventType overload
 * for each event, which calls the Filter overload for each filter. This gives the nesting
 * notification, event_types/event_type, filters/filter, which matches the paths the notification
 * unmarshaller reads back.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.EventType;
import com.pb.spectrum.platform.server.config.api.dataflow.Filter;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * To generate notification data into xml format.
 * 
 */
public class NotificationDefinitionMarshaller extends AbstractMarshaller
        implements Marshaller<NotificationDefinition>,
        NotificationDefinitionXML {

    /**
     * sets the notification data into xml
     */
    @Override
    public void marshall(final NotificationDefinition notification, final Node rootNode)
            throws MarshallerException {        
    	Element rootElement = addElement(rootNode, NOTIFICATION);
        rootElement.setAttribute("id", notification.getId());
                
        //marshall event types
        Element eventElement = addElement(rootElement, EVENT_TYPES, null);
        // Event types and destinations are iterated without a null check, unlike filters below, so
        // both must be non-null lists. An empty list still yields an empty wrapper element.
        List<EventType> eventTypes = notification.getEventTypes();
        for (EventType event : eventTypes) {
            // This resolves to the EventType overload, not back into this method.
            marshall(event, eventElement);
        }
        
        //marshall subject template and message template
        addElement(rootElement, SUBJECT_TEMPLATE, notification.getSubjectTemplate());
        // Both templates are written as plain child elements, subject first and then message.
        addElement(rootElement, MESSAGE_TEMPLATE, notification.getMessageTemplate());
        
        //marshall destinations
        Element destinationElement = addElement(rootElement, DESTINATIONS, null);
        // Each destination string becomes its own destination element under the destinations
        // wrapper.
        List<String> destinations = notification.getDestinations();
        for (String destination : destinations) {
            addElement(destinationElement, DESTINATION, destination);
        }        
    }

    /**
     * Marshall the event types into xml format
     */
    public void marshall(final EventType event, final Element eventElement) {        
        Element eventTypeElement = addElement(eventElement, EVENT_TYPE, null);
        addElement(eventTypeElement, NAME, event.getName());
        
        // The filters element is added even when the event has no filters; a null filter list is
        // skipped by the check below.
        Element filtersEvent = addElement(eventTypeElement, FILTERS, null);
        List<Filter> filters = event.getFilters();
        if (filters != null) {
            for (Filter filter : filters) {
                marshall(filter, filtersEvent);
            }
        }
        
    }

    /**
     * Marshall the filters from each event type into xml format
     */
    public void marshall(final Filter filter, final Element filtersElement) {
        // Each filter contributes only its expression text.
        Element filterElement = addElement(filtersElement, FILTER, null);            
        addElement(filterElement, FILTER_EXPRESSION, filter.getFilterExpression());        
    }

}
