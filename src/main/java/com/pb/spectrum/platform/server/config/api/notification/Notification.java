/*
 * Carries a message's subject, text and destination list as a serializable bean. It is built whole
 * by the three-argument constructor or piece by piece through setters.
 */
package com.pb.spectrum.platform.server.config.api.notification;

import java.io.Serializable;
import java.util.List;

/**
 * A message to send: subject, text and the addresses it goes to.
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    private String message;
    private List<String> destinations;

    /**
     * Leaves subject, message and destinations null until their setters run.
     */
    public Notification() {
    }

    /**
     * The destination list is kept as given, not copied, so later changes the caller makes to it
     * show here.
     */
    public Notification(String subject, String message, List<String> destinations) {
        this.subject = subject;
        this.message = message;
        this.destinations = destinations;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<String> destinations) {
        this.destinations = destinations;
    }
}
