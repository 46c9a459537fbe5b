// Stand-in for the platform's NotificationMessage: a notification that a module publishes to be sent.
package com.pb.spectrum.api.notifications;

import java.io.Serializable;
import java.util.List;

public class NotificationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String subject;
    private final String message;
    private final List<String> destinations;

    public NotificationMessage(String subject, String message, List<String> destinations) {
        this.subject = subject;
        this.message = message;
        this.destinations = destinations;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    @Override
    public String toString() {
        return "NotificationMessage [subject=" + subject + ", destinations=" + destinations + "]";
    }
}
