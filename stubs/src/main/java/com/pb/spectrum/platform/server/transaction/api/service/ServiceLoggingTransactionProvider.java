// Stand-in for the platform's ServiceLoggingTransactionProvider: the transaction module's log of
// service requests, kept while service request logging is on. The module is not rebuilt, so the log
// holds nothing here; a purge records the point in time up to which the log is cleared.
package com.pb.spectrum.platform.server.transaction.api.service;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLoggingTransactionProvider {

    private static final Logger logger = LoggerFactory.getLogger(ServiceLoggingTransactionProvider.class);

    private volatile Date clearedBefore;

    /** Purges the service requests logged before the date; a purge never moves the point back. */
    public synchronized void clear(Date dateTime) {
        if (dateTime == null) {
            throw new IllegalArgumentException("No date to clear the service request log before");
        }
        if (clearedBefore == null || dateTime.after(clearedBefore)) {
            clearedBefore = new Date(dateTime.getTime());
        }
        logger.info("Service request log cleared before {}", clearedBefore);
    }
}
