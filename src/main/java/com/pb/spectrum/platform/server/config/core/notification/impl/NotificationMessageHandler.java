package com.pb.spectrum.platform.server.config.core.notification.impl;

import com.pb.spectrum.api.notifications.NotificationMessage;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A message handler of {@link NotificationMessage}s.
 */
public class NotificationMessageHandler
{
    private static final Log log = LogFactory.getLog(NotificationMessageHandler.class);
    private NotificationConfigurationProvider notificationConfigurationProvider;

    /**
     * Sets a {@link NotificationConfigurationProvider} which will actually send the message.
     * @param notificationConfigurationProvider the {@link NotificationConfigurationProvider}
     */
    public void setNotificationConfigurationProvider(NotificationConfigurationProvider notificationConfigurationProvider)
    {
        this.notificationConfigurationProvider = notificationConfigurationProvider;
    }

    /**
     * Handles sending a message to a notification service.  This method is safe to call if notificationMessage is null;
     * send failures reported by the underlying {@link NotificationConfigurationProvider} are logged.
     * @param notificationMessage the {@link NotificationMessage} to be sent
     */
    public void handleMessage(NotificationMessage notificationMessage)
    {
        // A null message is ignored without logging.
        if (notificationMessage != null) {
            try {
                // The message fields are passed as they are. Templates are not merged along this
                // path.
                Notification notification =
                    new Notification(notificationMessage.getSubject(), notificationMessage.getMessage(),
                        notificationMessage.getDestinations());

                // Goes through the provider's single-argument send, which in the manager
                // implementation uses the default transport.
                this.notificationConfigurationProvider.send(notification);
            } catch (NotificationConfigurationException e) {
                // The full message is logged only at debug level. Otherwise only the error is
                // logged.
                if (log.isDebugEnabled()) {
                    log.debug(notificationMessage);
                }
                // Only NotificationConfigurationException is caught. Runtime exceptions, such as
                // the IllegalArgumentException for a missing default transport, reach the caller.
                log.error("Error sending NotificationMessage", e);
            }
        }
    }
}
