// Stand-in for the platform's AuditLogManager: gives the audit logger factory of a tenant; every
// tenant's audit events go to the one "audit" log.
package com.pb.spectrum.platform.server.common.audit.core;

import com.pb.spectrum.api.audit.log.AuditLogger;

public class AuditLogManager {

    private final AuditLogger auditLogger = new AuditLogger();

    public AuditLoggerFactory getLoggerFactory(String tenantId) {
        return name -> auditLogger;
    }

    /** Gives the audit logger of a name. */
    public interface AuditLoggerFactory {
        AuditLogger getLogger(String name);
    }
}
