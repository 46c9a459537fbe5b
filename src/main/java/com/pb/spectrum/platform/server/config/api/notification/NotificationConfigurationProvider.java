package com.pb.spectrum.platform.server.config.api.notification;

import java.util.List;
import java.util.Map;

/**
 * Makes notifications from templates and sends them through the default transport.
 */
public interface NotificationConfigurationProvider {

    /**
     * @return the notification whose subject and message are the templates merged with the parameters
     */
    @SuppressWarnings("rawtypes")
    Notification previewNotification(String subject, String message, List<String> destinations, Map parameters)
            throws NotificationConfigurationException;

    /**
     * Callers must check the returned boolean as well as handle
     * NotificationConfigurationException.
     */
    boolean send(Notification notification) throws NotificationConfigurationException;
}
