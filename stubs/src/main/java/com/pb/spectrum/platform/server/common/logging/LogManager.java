// Stand-in for the platform's LogManager: sets the level of a named logger of this program in
// logback; a null level or "DEFAULT" lets the logger inherit its level again.
package com.pb.spectrum.platform.server.common.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;

public class LogManager {

    public void setLogLevel(String logName, String level) {
        Logger logger = (Logger) LoggerFactory.getLogger(logName);
        logger.setLevel(level == null || "DEFAULT".equals(level) ? null : Level.toLevel(level));
    }
}
