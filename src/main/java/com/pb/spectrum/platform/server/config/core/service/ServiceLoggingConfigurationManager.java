package com.pb.spectrum.platform.server.config.core.service;

import com.pb.spectrum.platform.server.config.api.service.ServiceLoggingConfigurationProvider;

import java.util.Date;

/**
 * This adds writable controls to the read-only logging provider: turning logging on or off and
 * purging old entries.
 */
public interface ServiceLoggingConfigurationManager extends ServiceLoggingConfigurationProvider
{
    /**
     * Sets service request logging status
     *
     * @param enabled enable service request logging?
     */
    public void setEnabled(boolean enabled);

    /**
     * Entries are cleared relative to the given date, and the work is left to the transaction
     * provider.
     */
    public void clear(Date dateTime);


}
