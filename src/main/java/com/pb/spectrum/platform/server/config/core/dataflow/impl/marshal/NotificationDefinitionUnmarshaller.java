/*
 * Rebuilds a notification from the element the notification marshaller writes: the id attribute,
 * each event type with its filters, the two templates and the destination list. Event types and
 * filters are read by two private helpers through relative paths such as event_types/event_type,
 * so matching elements outside those wrappers are not picked up. The lists are always created, so
 * a missing section gives an empty list rather than null.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.EventType;
import com.pb.spectrum.platform.server.config.api.dataflow.Filter;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>NotificationDefinitionUnmarshaller</code> provides the method for
 * converting the XML element into a NotificationDefinition object
 * 
 */
public class NotificationDefinitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<NotificationDefinition>,NotificationDefinitionXML {
    
   
    /**
     * Takes the node containing the NotificationDefinition information and creates
     * the object
     */
    @Override
    public NotificationDefinition unmarshall(final Node rootNode)
            throws MarshallerException {
    	NotificationDefinition notification = new NotificationDefinition();
        // "@id" reads the id attribute of the notification element itself.
        notification.setId(getNodeValue(rootNode, "@id"));

        // unmarshall eventTypes
        List<EventType> eventTypes = new ArrayList<EventType>();
        // Only event_type elements directly inside event_types match, and they are read in
        // document order.
        NodeList eventNodes = getNodes(rootNode, "event_types/event_type");
		for (int i = 0; i < eventNodes.getLength(); ++i) {
			Element eventElement = (Element) eventNodes.item(i);
			EventType eventType = unmarshallEventType(eventElement);
			eventTypes.add(eventType);
		}
        notification.setEventTypes(eventTypes);

        notification.setSubjectTemplate(getNodeValue(rootNode, SUBJECT_TEMPLATE));
        notification.setMessageTemplate(getNodeValue(rootNode, MESSAGE_TEMPLATE));
        
        // unmarshall the destinations
        List<String> destinations = new ArrayList<String>();
        NodeList destinationNodes = getNodes(rootNode,"destinations/destination");
        for (int i = 0; i < destinationNodes.getLength(); i++) {
            Element destinationElement = (Element) destinationNodes.item(i);
            // Destination text is read directly and trimmed, so " alerts " is stored as "alerts".
            destinations.add(destinationElement.getTextContent().trim());
        }
        notification.setDestinations(destinations);


        return notification;
    }
    
    /**
     * Reads the event name, then its filters in document order, and builds the event type. An
     * event with no filters element gets an empty filter list.
     */
    private EventType unmarshallEventType(Element node) throws MarshallerException {
		String name = getNodeValue(node, NAME);

		// unmarshall the filters
		List<Filter> filters = new ArrayList<Filter>();
		NodeList filterNodes = getNodes(node, "filters/filter");
		for (int j = 0; j < filterNodes.getLength(); j++) {
			Element filterElement = (Element) filterNodes.item(j);
			Filter filter = unmarshallEventTypeFilter(filterElement);
			filters.add(filter);
		}

		EventType eventType = new EventType();
		eventType.setName(name);
		eventType.setFilters(filters);

		return eventType;
	}
    
    /**
     * Unmarshall the filter
     * @param node
     * @return the filter
     * @throws MarshallerException
     */
    private Filter unmarshallEventTypeFilter(Element node) throws MarshallerException {
		// The filter_expression text becomes the filter's expression, and nothing else in the
		// filter element is read.
		String script = getNodeValue(node, FILTER_EXPRESSION);
		Filter filter = new Filter();
		filter.setFilterExpression(script);
		return filter;
	}

}
