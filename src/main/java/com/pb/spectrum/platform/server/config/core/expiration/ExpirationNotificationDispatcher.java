package com.pb.spectrum.platform.server.config.core.expiration;

import com.g1.dcg.component.ExpirationInfo;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.core.expiration.impl.ExpirationRecords;

import java.util.Collection;
import java.util.Date;

/**
 * dispatcher for expiration notifications
 */
public interface ExpirationNotificationDispatcher
{
    /**
     * namespace associated with {@code SystemConfigurationData} that contains expiration settings
     */
    public static final String EXPIRATION_NOTICE = "ExpirationNoticeInfo";
    /**
     * Key names used with the EXPIRATION_NOTICE settings for the message date and the host.
     */
    public static final String MESSAGE_DATE = "Date";
    public static final String HOST = "Host";

    /**
     * Create a ExpirationRecords object that contains data expiration data
     * and installs expirable objects into the object store
     *
     * @param globalDef global expiration definition
     * @param dataExp expired data
     * @param expiredInstances expired modules
     * @param configs expiration configurations used to check expiration
     * @return ExpirationRecords
     */
    public ExpirationRecords checkExpiration(ExpirationNotificationDefinition globalDef,
                                             Collection<ExpirationInfo> dataExp,
                                             Collection<ExpirationInfo> expiredInstances,
                                             Collection<ExpirationConfiguration> configs);

    /**
     * Send the expiration notification based on the provided {@code ExpirationNotificationDefinition} and {@code ExpirationRecords}
     * @param settings expiration settings
     * @param date date of execution
     * @param expDefs expiration records
     */
    public void sendNotification(ExpirationNotificationDefinition settings,
                                 Date date,
                                 ExpirationRecords expDefs);
}
