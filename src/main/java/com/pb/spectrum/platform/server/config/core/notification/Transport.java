package com.pb.spectrum.platform.server.config.core.notification;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;

import java.io.Serializable;

/**
 * A stored way of sending notifications, by id and name; each kind of transport sends in its own
 * way.
 */
@NodeEntity(name = "Transport")
public abstract class Transport implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String name;

    protected Transport() {
    }

    protected Transport(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the kind of transport, such as SMTP
     */
    public abstract String getType();

    public abstract void send(Notification notification) throws NotificationConfigurationException;
}
