/*
 * Keeps one history setting, the default maximum number of exported rows, exposed through Spring's
 * JMX annotations as a readable and writable attribute and marked for persistence under the
 * historyConfigurationManager name.
 */
package com.pb.spectrum.platform.server.config.core.history.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.platform.server.config.core.history.HistoryConfigurationManager;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * History Configuration provider.
 */
@PersistentManager(persistName = "historyConfigurationManager")
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=HistoryConfigurationManager",
                 description = "History Configuration Manager")
public class HistoryConfigurationManagerImpl implements HistoryConfigurationManager {

    private static final int MAX_NUMBER_OF_RECORDS = 10000;

    /**
     * Starts at MAX_NUMBER_OF_RECORDS, 10000; the setter replaces it with any int without a range
     * check, so zero or negative values are stored as given.
     */
    @PersistentAttribute private int defaultMaxExportedRows = MAX_NUMBER_OF_RECORDS;


    @ManagedAttribute(description = "Set value of default max exported rows")
    public void setDefaultMaxExportedRows(int defaultMaxExportedRows) {
        this.defaultMaxExportedRows = defaultMaxExportedRows;
    }

    @ManagedAttribute(description = "Return value of default max exported rows")
    public int getDefaultMaxExportedRows() {
        return this.defaultMaxExportedRows;
    }
}
