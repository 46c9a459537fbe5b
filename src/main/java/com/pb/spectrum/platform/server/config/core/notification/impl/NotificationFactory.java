/*
 * Renders notification subject and message templates with one shared template engine and a
 * parameter map from the caller. The engine is built once in the constructor, where any failure is
 * rethrown as NotificationConfigurationException. createNotification then merges the subject, then
 * the message, and copies the destinations across unchanged.
 */
package com.pb.spectrum.platform.server.config.core.notification.impl;

import com.g1.cdq.util.velocity.TemplateEngine;
import com.g1.cdq.util.velocity.TemplateException;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;

import java.util.List;
import java.util.Map;

public class NotificationFactory {

	private TemplateEngine engine;
	
	
	public NotificationFactory() throws NotificationConfigurationException {
		try {
			engine = new TemplateEngine();
		} catch (Exception e) {
			throw new NotificationConfigurationException(e);
		}
	}
	
	/**
	 * A subject merge failure throws before the message is merged, and the thrown exception keeps
	 * only the engine's message text, not the TemplateException itself.
	 */
	public Notification createNotification(String subjectString, String messageString, List<String> destinations,
			Map parameters) throws NotificationConfigurationException {
		
		Notification notification = new Notification();
		
		String subject;
		// Subject
		try {
			subject = engine.mergeTemplate(subjectString, parameters);
		} catch (TemplateException e) {
			throw new NotificationConfigurationException("There was a problem merging the notification subject: " + e.getMessage());
		}
		
		notification.setSubject(subject);
		
		String message;
		// Message
		try {
			message = engine.mergeTemplate(messageString, parameters);
		} catch (TemplateException e) {
			throw new NotificationConfigurationException("There was a problem merging the notification message: " + e.getMessage());
		}
		
		notification.setMessage(message);
		
		// Destinations
		notification.setDestinations(destinations);
		
		return notification;
	}
}
