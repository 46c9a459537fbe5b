package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A notification to send: the subject and message templates and the destinations they go to.
 */
public class NotificationDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subjectTemplate;
    private String messageTemplate;
    private List<String> destinations = new ArrayList<>();

    public NotificationDefinition() {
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
}
