/*
 * Routes notifications to a stored transport and writes an audit line for each delivery attempt.
 * Collaborators are injected through setters, and start() registers the SMTP entity type and the
 * transport ACL type. Transports live in the entity cache, keyed by id: getTransport reads them,
 * saveTransport writes them, and the one-argument send uses the one stored under id "1". The
 * two-argument send does the delivery and auditing, while previewNotification only renders a
 * notification through the factory without sending it.
 */
package com.pb.spectrum.platform.server.config.core.notification.impl;

import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager;
import com.pb.spectrum.platform.server.config.core.notification.SmtpTransport;
import com.pb.spectrum.platform.server.config.core.notification.Transport;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostAuthorize;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * When exported by Spring's JMX support, this class appears under this object name, with its
 * ManagedOperation methods as the operations.
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=NotificationConfigurationManager", description = "Notification Configuration Manager")
public class NotificationConfigurationManagerImpl implements NotificationConfigurationManager
{
    public static final Log log                           = LogFactory.getLog(NotificationConfigurationManagerImpl.class);
    /**
     * Audit lines from auditSuccess and auditFailure go to this named logger, not to the class
     * logger.
     */
    private final static Log auditLog = LogFactory.getLog("audit.notification");
    private final static String OBJECT_TYPE = "Notification";
    /**
     * Cache key of the transport that send(Notification) uses when the caller gives none.
     */
    private final static String DEFAULT_TRANSPORT_ID = "1";

    private EntityManager entityManager;

    /**
     * Holds the transports, keyed by id; both lookups and saves go through it, so in this class
     * the entity manager is used only to register the entity type in start().
     */
    private EntityCache<String, Transport> entityCache;

    private AclConfigurationManager aclConfigurationManager;

    private NotificationFactory notificationFactory;

    public void setEntityManager(EntityManager entityManager)
    {
        this.entityManager = entityManager;
    }

    public void setEntityCache(EntityCache<String, Transport> entityCache)
    {
        this.entityCache = entityCache;
    }

    public void setAclConfigurationManager(AclConfigurationManager mgr)
    {
        this.aclConfigurationManager = mgr;
    }

    public void setNotificationFactory(NotificationFactory notificationFactory) {
    	this.notificationFactory = notificationFactory;
    }
    
    /**
     * Registers SmtpTransport as a persistent entity and the ACL type that the READ and WRITE
     * checks on getTransport and saveTransport name; the arguments 3 and true are passed through
     * as they stand.
     */
    @SystemMethod
    public void start() throws Exception
    {
        this.entityManager.registerEntity(SmtpTransport.class);
        this.aclConfigurationManager.registerType(NOTIFICATION_TRANSPORT_ACL_TYPE, 3, true);
        log.info("Started");
    }

    public void stop()
    {
        log.info("Stopped");
    }

	/**
	 * @see com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationProvider#previewNotification(java.lang.String, java.lang.String, java.util.List, Map)
	 */
	@Override
	@ManagedOperation
	public Notification previewNotification(String subject, String message, List<String> destinations, 
			Map parameters) throws NotificationConfigurationException {
		
		// Nothing is sent or audited here; the result only shows how the templates render with the
		// given parameters.
		return notificationFactory.createNotification(subject, message, destinations, parameters);
	}
		
    /**
     * @see com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager#send(com.pb.spectrum.platform.server.config.api.notification.Notification)
     */
    @Override
    @ManagedOperation
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Execute", objectId = "Email Sent", objectType = OBJECT_TYPE, exceptionConvertsToError = true)
    public boolean send(Notification notification) throws NotificationConfigurationException
    {
        // Checked before the cache lookup, so a null notification fails without touching the
        // cache.
        if (notification == null) {
            throw new IllegalArgumentException("notification cannot be null");
        }
        
        // If the lookup returns null, the delegate throws IllegalArgumentException about the
        // transport rather than a NotificationConfigurationException.
        Transport transport = this.entityCache.get(DEFAULT_TRANSPORT_ID);

        this.send(notification, transport);
        
        // Always true when it returns; every failure surfaces as an exception instead.
        return true;
    }
    
    /**
     * @see com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager#send(com.pb.spectrum.platform.server.config.api.notification.Notification,
     *      com.pb.spectrum.platform.server.config.core.notification.Transport)
     */
    @Override
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Execute", objectId = "Email Sent", objectType = OBJECT_TYPE, exceptionConvertsToError = true)
    public void send(Notification notification, Transport transport) throws NotificationConfigurationException
    {
        // Transport is checked before notification, so when both are null the error names the
        // transport.
        if (transport == null) {
            throw new IllegalArgumentException("transport cannot be null");
        }
        
        if (notification == null) {
            throw new IllegalArgumentException("notification cannot be null");
        }
        
        String message;
        Throwable t;
        
        try {
            transport.send(notification);
            // Because this runs inside the try, an exception thrown while auditing success is also
            // handled as a send failure.
            auditSuccess(notification);

        } catch (Exception e) {
            // Prefer the message of the wrapped cause when there is one
            t = e.getCause();
            
            // For example, when SmtpTransport wraps a MessagingException in a
            // NotificationConfigurationException, the MessagingException's text is used rather
            // than "Exception while sending email".
            if (t != null) {
                message = t.getMessage();
            } else {
                message = e.getMessage();
            }
            
            auditFailure(notification, e);
            
            if (log.isDebugEnabled()) {
                if (log.isTraceEnabled()) {
                    // t is null when the exception has no cause, so the trace line then carries no
                    // stack trace.
                    log.trace("Error sending notification: " + message, t);
                } else {
                    log.debug("Error sending notification: " + message);
                }
            }
            // Only the message text is carried over, not the exception as a cause, so the full
            // stack trace survives only in the audit log and trace output.
            throw new NotificationConfigurationException(message);
        }

    }
    
    
    /**
     * @see com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager#getTransport(java.lang.String)
     */
    @Override
    @PostAuthorize("hasPermission(returnObject.name, 'Platform.Notification Transport', 'READ')")
    public Transport getTransport(String transportId) throws NotificationConfigurationException 
    {
        if (transportId == null) {
            throw new IllegalArgumentException("transportId cannot be null");
        }

        if (log.isDebugEnabled()) {
            log.debug("getTransport: " + transportId);
        }
        
        Transport transport = this.entityCache.get(transportId);

        // A missing id ends here, before the READ check, since PostAuthorize is evaluated only on
        // a returned value.
        if (transport == null) {
            throw new NotificationConfigurationException("Transport " + transportId + " not found");
        }
        
        return transport;
    }

    /**
     * @see com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager#saveTransport(com.pb.spectrum.platform.server.config.core.notification.Transport)
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#transport.name, 'Platform.Notification Transport', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", objectId = "SMTP Settings", objectType = OBJECT_TYPE, exceptionConvertsToError = true, tags = "Configuration")
    public void saveTransport(Transport transport) throws NotificationConfigurationException
    {
        // The WRITE permission check runs before this body, against the incoming transport's name.
        if (transport == null) {
            throw new IllegalArgumentException("transport cannot be null");
        }
        
        if (log.isDebugEnabled()) {
            log.debug("saveTransport: " + transport);
        }
        
        if (transport.getId() == null) {
            throw new NotificationConfigurationException("Transport id cannot be null");
        }
        
        if (transport.getName() == null) {
            throw new NotificationConfigurationException("Transport name cannot be null");
        }

        // Storing in the cache is the only persistence step here; id and name were validated first
        // because getTransport looks up by id and the permission checks use the name.
        this.entityCache.put(transport);
    }

    private void auditSuccess(Notification notification)
    {
        String message = buildAuditMessage("Notification sent", notification);
        auditLog.info(message);
    }

    private void auditFailure(Notification notification, Exception e)
    {
        String message = buildAuditMessage("Notification FAILED", notification);
        // Passing e attaches the full exception to the audit line, unlike the exception that send
        // rethrows.
        auditLog.error(message, e);
    }

    private String buildAuditMessage(String message, Notification notification)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(message);
        buffer.append(" to [");
        List<String> destinations = notification.getDestinations();
        for (int i = 0; i < destinations.size(); i++)
        {
            buffer.append(destinations.get(i));
            if ((i + 1) < destinations.size())
            {
                buffer.append(", ");
            }
        }
        buffer.append("] Message: ");
        buffer.append(notification.getMessage());
        return buffer.toString();
    }
}
