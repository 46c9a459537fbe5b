/*
 * Scheduled maintenance runner that has an EntityNoteProvider clean entity notes and reports the
 * NOTECLEANSER runnable type. Setters supply the provider and the task, runTask makes one guarded
 * clean call, and prototype builds a new runner that holds the same collaborators.
 */
package com.pb.spectrum.platform.server.config.core.task.runner.maintenance;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNoteProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteCleanserRunner extends GeneralTaskRunner {

    private final static Logger logger = LoggerFactory
            .getLogger(NoteCleanserRunner.class);

    /**
     * Must be set before runTask; a null provider raises a NullPointerException, which the handler
     * in runTask catches and records.
     */
    private EntityNoteProvider entityNoteProvider;

    private GeneralTask task;

    /**
     * @param entityNoteProvider
     *            the entityNoteProvider to set
     */
    public void setEntityNoteProvider(EntityNoteProvider entityNoteProvider) {
        this.entityNoteProvider = entityNoteProvider;
    }

    /**
     * @param task
     *            the task to set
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
     * @return the RunnableType
     */
    @Override
    public GeneralTask.RunnableType getType() {
        return GeneralTask.RunnableType.NOTECLEANSER;
    }

    /**
     * Run the maintenance task.
     */
    @Override
    public void runTask() {
        try {

            logger.debug("Running Note Cleanser task.");

            this.entityNoteProvider.clean();

        } catch (Exception exc) {
            logger.error("Error running Note Cleanser task.", exc);
            // The failure goes into the inherited exceptions collection after being logged and is
            // not rethrown, so the caller of runTask sees a normal return.
            this.exceptions.add(exc);
        }

    }
    
    /**
     * @return Prototype of cleaner
     */
    @Override
    public GeneralTaskRunner prototype() {
        // The copy shares the scheduler manager, task provider, job factory and note provider, but
        // its task stays null until setTask is called.
        NoteCleanserRunner runner = new NoteCleanserRunner();
        runner.setSchedulerManager(this.schedulerManager);
        runner.setTaskProvider(this.taskProvider);
        runner.setJobFactory(this.jobFactory);
        runner.setEntityNoteProvider(this.entityNoteProvider);
        return runner;
    }
}
