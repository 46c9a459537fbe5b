package com.pb.spectrum.platform.server.config.api.logging;

/**
 * The logging configurations of the server, by logger name.
 */
public interface LoggingConfigurationProvider {

    /**
     * Label comes before logName here, the reverse of the LoggingConfiguration constructor's
     * order.
     */
    void addLoggingConfiguration(String label, String logName) throws LoggingConfigurationException;

    void removeLoggingConfiguration(String logName) throws LoggingConfigurationException;
}
