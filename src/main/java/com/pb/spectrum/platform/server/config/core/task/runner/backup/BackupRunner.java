/*
 * Scheduled task runner that starts a backup through an injected Backupable and reports itself as
 * the BACKUP runnable type. Setters supply the collaborators, runTask makes one backup call, and
 * prototype builds a new runner that holds the same collaborators.
 */
package com.pb.spectrum.platform.server.config.core.task.runner.backup;

import com.pb.spectrum.platform.server.common.backup.Backupable;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Backup maintenance task runner implementation
 */
public class BackupRunner extends GeneralTaskRunner {

    private static final Log log = LogFactory.getLog(BackupRunner.class);

    /**
     * Must be set before runTask; if it is null, the resulting NullPointerException is caught by
     * the handler below and only logged.
     */
    private Backupable backupable;

    private GeneralTask task;

    /**
     * @param backupable the backupable to set
     */
    public void setBackupable(Backupable backupable) {
        this.backupable = backupable;
    }

    /**
     * @param task the task to set
     */
    public void setTask(GeneralTask task) {
        this.task = task;
    }

    /**
     * @return the task
     */
    @Override
    public GeneralTask getTask() {
        return this.task;
    }

    /**
     * @return the backup RunnableType
     */
    @Override
    public GeneralTask.RunnableType getType() {
        return GeneralTask.RunnableType.BACKUP;
    }

    /**
     * Run the maintenance task.
     */
    @Override
    public void runTask() {
        log.debug("Running maintenance backup task");

        try {
            this.backupable.backup();
        } catch (Exception exc) {
            // A backup failure ends here: it is logged but neither rethrown nor added to the
            // exceptions collection, so the caller sees runTask return normally.
            log.error("Exception during backup", exc);
        }

    }
    
    /**
     * @return Prototype of backup runner
     */
    @Override
    public GeneralTaskRunner prototype() {
        // The copy shares the scheduler manager, task provider, job factory and backupable but not
        // the task, so its getTask returns null until setTask is called.
        BackupRunner runner = new BackupRunner();
        runner.setSchedulerManager(this.schedulerManager);
        runner.setTaskProvider(this.taskProvider);
        runner.setJobFactory(this.jobFactory);
        runner.setBackupable(this.backupable);
        return runner;
    }
}
