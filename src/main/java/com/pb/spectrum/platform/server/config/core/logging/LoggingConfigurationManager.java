package com.pb.spectrum.platform.server.config.core.logging;

import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfigurationException;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfigurationProvider;

/**
 * Adds write access and lookup to the read-side provider; getLoggingConfiguration returns null
 * when no configuration of that name exists.
 */
public interface LoggingConfigurationManager extends LoggingConfigurationProvider {
    /**
     * Updates a logging configuration.
     * @param config defines a logging configuration to be updated.
     * @throws LoggingConfigurationException if the configuration cannot be updated
     */
    void updateLoggingConfiguration(LoggingConfiguration config) throws LoggingConfigurationException;

    /**
     * Fetches a logging configuration by name.
     *
     * @param logName logging configuration name
     * @return LoggingConfiguration
     */
    LoggingConfiguration getLoggingConfiguration(String logName);

    /**
     * Returns path to log of server events.
     * @return event log path
     */
    String getEventLogPath();
}
