/*
 * Element names shared by the notification marshaller and unmarshaller, so both sides of the XML
 * format agree on tag names.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

public interface NotificationDefinitionXML extends BaseXML {
	static final String NOTIFICATION = "notification";
    static final String NAME = "name";
    /**
     * Each plural name is a wrapper for its singular children: event_types for event_type, filters
     * for filter, destinations for destination.
     */
    static final String EVENT_TYPES = "event_types";
    static final String EVENT_TYPE = "event_type";
    static final String FILTERS = "filters";
    static final String FILTER = "filter";
    static final String FILTER_EXPRESSION = "filter_expression";
    static final String SUBJECT_TEMPLATE = "subject_template";
    static final String MESSAGE_TEMPLATE = "message_template";
    static final String DESTINATIONS = "destinations";
    static final String DESTINATION = "destination";     
}
