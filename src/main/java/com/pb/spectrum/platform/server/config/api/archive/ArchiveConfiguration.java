/*
 * Holds the archive and purge settings as one immutable value. The constructor sets all seven
 * fields once, and each getter returns its field unchanged, so an instance can be shared or
 * serialized as it is.
 */
package com.pb.spectrum.platform.server.config.api.archive;

import java.io.Serializable;

/**
 * How transaction history is archived and purged.
 */
public class ArchiveConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * What a purge deletes.
     */
    public enum DeleteOperation {
        ALL, SNAPSHOT
    }

    private final boolean archiveEnabled;
    private final boolean purgeEnabled;
    private final int archiveRetain;
    private final String archiveDirectory;
    private final String cronExpression;
    private final DeleteOperation purgeOperation;
    /**
     * A value of -1 means no limit, so treating it as a plain maximum would be wrong: a count of 5
     * compared against -1 would always look over the limit.
     */
    private final int maxHistoryRecordCount;

    /**
     * @param archiveRetain days the history is kept
     * @param maxHistoryRecordCount execution history records kept per flow or job; -1 for no limit
     */
    public ArchiveConfiguration(boolean archiveEnabled, boolean purgeEnabled, int archiveRetain, String archiveDirectory,
            String cronExpression, DeleteOperation purgeOperation, int maxHistoryRecordCount) {
        // No argument is checked, so a null directory, cron expression or purge operation, or a
        // negative retain, is kept as given.
        this.archiveEnabled = archiveEnabled;
        this.purgeEnabled = purgeEnabled;
        this.archiveRetain = archiveRetain;
        this.archiveDirectory = archiveDirectory;
        this.cronExpression = cronExpression;
        this.purgeOperation = purgeOperation;
        this.maxHistoryRecordCount = maxHistoryRecordCount;
    }

    public boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    public boolean isPurgeEnabled() {
        return purgeEnabled;
    }

    public int getArchiveRetain() {
        return archiveRetain;
    }

    public String getArchiveDirectory() {
        return archiveDirectory;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public DeleteOperation getPurgeOperation() {
        return purgeOperation;
    }

    public int getMaxHistoryRecordCount() {
        return maxHistoryRecordCount;
    }
}
