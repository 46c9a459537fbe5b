// Stand-in for the platform's LoggingRuntimePublisher: hands a logging change to the runtime, which
// here runs in this program, so the named logger's level changes in logback.
package com.pb.spectrum.platform.server.runtime.api.logging;

import com.pb.spectrum.platform.server.common.logging.LogManager;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;

public class LoggingRuntimePublisher {

    private final LogManager logManager = new LogManager();

    public void changeLoggingConfiguration(LoggingConfiguration configuration) throws LoggingRuntimeException {
        try {
            logManager.setLogLevel(configuration.getLogName(), configuration.getLevel());
        } catch (RuntimeException e) {
            throw new LoggingRuntimeException("Cannot change logger " + configuration.getLogName(), e);
        }
    }
}
