package com.pb.spectrum.platform.server.config.core.notification;

import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationProvider;

/**
 * The interface through which notification transports are configured.
 */
public interface NotificationConfigurationManager extends NotificationConfigurationProvider
{
	/**
	 * ACL type name for transports. It must match the type string in the hasPermission expressions
	 * of the implementation, or permission checks look up the wrong type.
	 */
	public static final String NOTIFICATION_TRANSPORT_ACL_TYPE =
			"Platform.Notification Transport";
	
	/**
	 * Gets the notification transport with the given id.
	 * @param transportId the id of the transport to fetch.
	 * @return a {@link Transport}.  Always non-null.
	 * @throws NotificationConfigurationException if there is a problem getting the Transport.
	 */
	public Transport getTransport(String transportId) throws NotificationConfigurationException;
	
	/**
	 * Saves a notification transport.
	 * @param transport the {@link Transport} to save.
	 * @throws NotificationConfigurationException if there is a problem saving the Transport.
	 */
	public void saveTransport(Transport transport) throws NotificationConfigurationException;
	
	/**
	 * Sends the given notification via the specified transport.
	 * @param notification the {@link Notification} to send.
	 * @param transport the {@link Transport} to use.  Must be non-null
	 * @throws NotificationConfigurationException if there is a problem sending the Notification.
	 */
	public void send(Notification notification, Transport transport) throws NotificationConfigurationException;
	
}
