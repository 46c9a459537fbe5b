/*
 * Holds the transaction archive and purge settings as persistent, JMX-managed attributes and keeps
 * a scheduled archive task in step with them. The task is scheduled only while purge is enabled.
 * start schedules it at boot if purge is already enabled, turning purge on schedules it, turning
 * purge off deletes it, and changing the cron expression while purge is on schedules it again with
 * the new value. Every scheduling call goes through init, which holds a distributed lock around
 * the scheduler call. getArchiveConfiguration hands out the current values as a new snapshot
 * object.
 */
package com.pb.spectrum.platform.server.config.core.archive.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.collections.distributed.DistributedLock;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.config.api.archive.ArchiveConfiguration;
import com.pb.spectrum.platform.server.config.core.archive.ArchiveConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(
        description = "Archive Configuration Manager",
        objectName = "com.pb.spectrum.platform.config:manager=ArchiveConfigurationManager")
@PersistentManager(persistName = "archiveConfigurationManager")
public class ArchiveConfigurationManagerImpl implements ArchiveConfigurationManager {

    private final static Logger logger = LoggerFactory.getLogger(ArchiveConfigurationManagerImpl.class);

    /**
     * All seven persistent fields are copied, in this order, into the snapshot built by
     * getArchiveConfiguration.
     */
    @PersistentAttribute
    private boolean archiveEnabled = false;
    @PersistentAttribute
    private boolean purgeEnabled = false;
    @PersistentAttribute
    private int archiveRetain = 45;
    @PersistentAttribute
    private String archiveDirectory = "../app/repository/store/archive";
    /**
     * Cron schedule that init hands to the scheduler; setCronExpression reschedules with it only
     * while purge is enabled.
     */
    @PersistentAttribute
    private String cronExpression = "0 0 0 ? * SUN";
    @PersistentAttribute
    private ArchiveConfiguration.DeleteOperation purgeOperation = ArchiveConfiguration.DeleteOperation.ALL;
    @PersistentAttribute
    private int maxHistoryRecordCount = -1;

    /**
     * Task, lock and scheduler are injected and must be set before start or any setter that
     * reaches init.
     */
    private GeneralTask transactionArchiveTask;
    private DistributedLock initLock;
    private SchedulerManager schedulerManager;

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    public void setTransactionArchiveTask(GeneralTask transactionArchiveTask) {
        this.transactionArchiveTask = transactionArchiveTask;
    }

    public void setInitLock(DistributedLock initLock) {
        this.initLock = initLock;
    }

    public void start() {
        // Only the purge flag triggers scheduling; archiveEnabled alone never schedules the task
        // here.
        if (purgeEnabled) {
            init();
        }
    }

    public ArchiveConfiguration getArchiveConfiguration() {
        // Built fresh on each call from primitives, strings and an enum, so later setter changes
        // do not reach a snapshot already handed out.
        return new ArchiveConfiguration(archiveEnabled, purgeEnabled, archiveRetain, archiveDirectory, cronExpression, purgeOperation, maxHistoryRecordCount);
    }

    @ManagedAttribute(description = "Max number of execution history records for processflow/job")
    public int getMaxHistoryRecordCount() {
        return maxHistoryRecordCount;
    }

    @ManagedAttribute(description = "Max number of execution history records for processflow/job")
    public void setMaxHistoryRecordCount(int maxHistoryRecordCount) {
        this.maxHistoryRecordCount = maxHistoryRecordCount;
    }

    @ManagedAttribute(description = "Determine if Transaction Archive is Enabled")
    public boolean getArchiveEnabled() {
        return archiveEnabled;
    }

    @ManagedAttribute(description = "Set value of Transaction Archive Enabled flag")
    public void setArchiveEnabled(boolean archiveEnabled) {
        // Only stores the flag; unlike the purge setter, it never touches the scheduler.
        this.archiveEnabled = archiveEnabled;
    }

    @ManagedAttribute(description = "Determine if Transaction Purge is Enabled")
    public boolean getPurgeEnabled() {
        return purgeEnabled;
    }

    @ManagedAttribute(description = "Set value of Transaction Purge Enabled flag")
    public void setPurgeEnabled(boolean purgeEnabled) {
        // Off to on sets the flag and schedules the task; on to on matches neither branch and does
        // nothing.
        if (!this.purgeEnabled && purgeEnabled) {
            this.purgeEnabled = true;
            init();
        } else if (!purgeEnabled) {
            this.purgeEnabled = false;
            try {
                schedulerManager.deleteTask(transactionArchiveTask);
            } catch (Exception e) {
                logger.error("Error to delete transaction archive task " + e.getMessage());
            }
        }
    }

    @ManagedAttribute(description = "Determine value of Transaction Archive Retain")
    public int getArchiveRetain() {
        return archiveRetain;
    }

    @ManagedAttribute(description = "Set value of Transaction Archive Retain")
    public void setArchiveRetain(int archiveRetain) {
        this.archiveRetain = archiveRetain;
    }

    @ManagedAttribute(description = "Determine value of Transaction Archive Directory")
    public String getArchiveDirectory() {
        return archiveDirectory;
    }

    @ManagedAttribute(description = "Set value of Transaction Archive Directory")
    public void setArchiveDirectory(String archiveDirectory) {
        this.archiveDirectory = archiveDirectory;
    }

    @ManagedAttribute(description = "Determine value of Transaction Cron Expression")
    public String getCronExpression() {
        return cronExpression;
    }

    @ManagedAttribute(description = "Set value of Transaction Archive Cron Expression")
    public void setCronExpression(String cronExpression) {
        // Reschedules only when purge is on and the value really changes; with purge on and the
        // same string passed again, the value is just stored and init is not called.
        if (purgeEnabled && !this.cronExpression.equals(cronExpression)) {
            this.cronExpression = cronExpression;
            init();
        } else {
            this.cronExpression = cronExpression;
        }
    }

    @ManagedAttribute(description = "Purge Operation (ALL, SNAPSHOT)")
    public String getPurgeOperation() {
        return purgeOperation.toString();
    }

    @ManagedAttribute(description = "Purge Operation (ALL, SNAPSHOT)")
    public void setPurgeOperation(String purgeType) {
        try {
            // valueOf needs an exact, case-sensitive name: "SNAPSHOT" gives SNAPSHOT, while
            // "snapshot", an unknown name or null throws, and the catch falls back to ALL.
            purgeOperation = ArchiveConfiguration.DeleteOperation.valueOf(purgeType);
        } catch (Exception e) {
            logger.error("Incorrect purge type " + purgeType + " reset to default ALL");
            purgeOperation = ArchiveConfiguration.DeleteOperation.ALL;
        }
    }

    private void init() {
        // The distributed lock serialises scheduling across callers that share it, and finally
        // releases it even if addTask throws something other than ScheduleException.
        initLock.lock();
        try {
            ScheduleCondition condition = new ScheduleCondition();
            // Reads the current field, so setCronExpression must assign the new value before it
            // calls init.
            condition.setCronExpression(cronExpression);
            schedulerManager.addTask(transactionArchiveTask, condition, true);
        } catch (ScheduleException e) {
            // Scheduling failures are logged and swallowed, which leaves the purge flag true with
            // no task scheduled.
            logger.error("Error to initialize transaction archive " + e.getMessage());
        } finally {
            initLock.unlock();
        }
    }
}
