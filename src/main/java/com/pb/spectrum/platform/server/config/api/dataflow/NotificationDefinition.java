package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A notification to send: the subject and message templates and the destinations they go to.
 */
public class NotificationDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field hashCode uses; two notifications with the same id but other differences share
     * a hash yet stay unequal.
     */
    private String id;
    private List<EventType> eventTypes = new ArrayList<>();
    private String subjectTemplate;
    private String messageTemplate;
    /**
     * Plain strings; nothing here checks their form or removes duplicates.
     */
    private List<String> destinations = new ArrayList<>();

    public NotificationDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The event types the notification is sent for; an empty list when none are set. */
    public List<EventType> getEventTypes() {
        return eventTypes;
    }

    /** Sets the event types; null clears them. */
    public void setEventTypes(List<EventType> eventTypes) {
        // Kept, not copied, so the caller's later changes to the list show here.
        this.eventTypes = eventTypes == null ? new ArrayList<>() : eventTypes;
    }

    public String getSubjectTemplate() {
        return subjectTemplate;
    }

    public void setSubjectTemplate(String subjectTemplate) {
        this.subjectTemplate = subjectTemplate;
    }

    public String getMessageTemplate() {
        return messageTemplate;
    }

    public void setMessageTemplate(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    /** The destinations; an empty list when none are set. */
    public List<String> getDestinations() {
        return destinations;
    }

    /** Sets the destinations; null clears them. */
    public void setDestinations(List<String> destinations) {
        this.destinations = destinations == null ? new ArrayList<>() : destinations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NotificationDefinition other = (NotificationDefinition) o;
        // Compares every field, with lists in order. Equal notifications always have the same id,
        // so hashing on the id alone stays consistent with equals.
        return Objects.equals(id, other.id) && Objects.equals(eventTypes, other.eventTypes)
                && Objects.equals(subjectTemplate, other.subjectTemplate)
                && Objects.equals(messageTemplate, other.messageTemplate)
                && Objects.equals(destinations, other.destinations);
    }

    /** Hashes on the id alone, so a notification keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
