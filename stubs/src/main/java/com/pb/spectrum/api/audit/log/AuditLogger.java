// Stand-in for the platform's AuditLogger: writes audit events to the "audit" log through slf4j.
package com.pb.spectrum.api.audit.log;

import com.g1.dcg.server.security.SecurityHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogger {

    /** Severity of an audit event. */
    public enum Level {
        INFO, WARN, ERROR
    }

    private static final Logger log = LoggerFactory.getLogger("audit");

    public void log(String component, Level level, LogEvent event, String... details) {
        String user = SecurityHelper.getInstance().getLoggedInUsername();
        String line = component + " " + (user == null ? "system" : user) + ": " + event
                + (details.length > 0 ? " " + String.join(" ", details) : "");
        switch (level) {
            case ERROR:
                log.error(line);
                break;
            case WARN:
                log.warn(line);
                break;
            default:
                log.info(line);
        }
    }
}
