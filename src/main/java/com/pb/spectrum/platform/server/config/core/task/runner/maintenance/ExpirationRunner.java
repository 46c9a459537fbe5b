/*
 * Scheduled maintenance runner that has an ExpirationConfigurationProvider run
 * checkExpirationAsSystem and reports the EXPIRATION runnable type. Setters supply the provider
 * and the task, runTask makes one guarded call, and prototype produces a new runner that shares
 * the scheduler manager, task provider, job factory and provider.
 */
package com.pb.spectrum.platform.server.config.core.task.runner.maintenance;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfigurationProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maintenance task runner implementation
 */
public class ExpirationRunner extends GeneralTaskRunner {

    private static final Log log = LogFactory.getLog(ExpirationRunner.class);

    /**
     * Must be set before runTask; if it is null, the resulting NullPointerException is caught
     * below and recorded like any other failure.
     */
    private ExpirationConfigurationProvider expirationConfigurationProvider;

    private GeneralTask task;

    /**
     * @param expirationConfigurationProvider the expirationConfigurationProvider to set
     */
    public void setExpirationConfigurationProvider(
            ExpirationConfigurationProvider expirationConfigurationProvider) {
        this.expirationConfigurationProvider = expirationConfigurationProvider;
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
     * @return the RunnableType
     */
    @Override
    public GeneralTask.RunnableType getType() {
        return GeneralTask.RunnableType.EXPIRATION;
    }

    /**
     * Run the maintenance task.
     */
    @Override
    public void runTask() {
        try {

            log.debug("Running expiration maintenance task.");

            this.expirationConfigurationProvider.checkExpirationAsSystem();

        } catch (Exception exc) {
            // A failure is logged and added to the inherited exceptions collection instead of
            // being rethrown, so runTask returns normally and the error is kept in that
            // collection.
            log.error("Error running expiration maintenance task.", exc);
            this.exceptions.add(exc);
        }

    }
    
    /**
     * @return Prototype of expiration runner
     */
    @Override
    public GeneralTaskRunner prototype() {
        // Only the collaborators are carried over; the task is left null, so setTask must be
        // called on the copy before getTask returns anything.
        ExpirationRunner runner = new ExpirationRunner();
        runner.setSchedulerManager(this.schedulerManager);
        runner.setTaskProvider(this.taskProvider);
        runner.setJobFactory(this.jobFactory);
        runner.setExpirationConfigurationProvider(this.expirationConfigurationProvider);
        return runner;
    }
}
