/*
 * Scheduled task runner that refreshes the license configuration through a
 * LicenseConfigurationProvider and reports the LICENSE runnable type. Setters supply the provider
 * and the task, runTask wraps one updateConfiguration call in start and end debug logs, and
 * prototype copies the collaborators into a fresh runner.
 */
package com.pb.spectrum.platform.server.config.core.task.runner.license;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUpdateRunner extends GeneralTaskRunner {

    private static final Logger logger = LoggerFactory
            .getLogger(LicenseUpdateRunner.class);

    /**
     * Must be injected before runTask; a null provider makes runTask fail with a
     * NullPointerException.
     */
    private LicenseConfigurationProvider licenseConfigurationProvider;

    private GeneralTask task;

    /**
     * @param licenseConfigurationProvider
     *            the licenseConfigurationProvider to set
     */
    public void setLicenseConfigurationProvider(
            LicenseConfigurationProvider licenseConfigurationProvider) {
        this.licenseConfigurationProvider = licenseConfigurationProvider;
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
        return GeneralTask.RunnableType.LICENSE;
    }

    /**
     * Run the task.
     */
    @Override
    public void runTask() {
        logger.debug("Start license update");

        // Nothing is caught, so an exception from the update propagates to the caller of runTask,
        // and "End license update" is logged only when the update returns.
        licenseConfigurationProvider.updateConfiguration();

        logger.debug("End license update");
    }
    
    /**
     * @return Prototype of license runner
     */
    @Override
    public GeneralTaskRunner prototype() {
        // The task field is not copied, so getTask on the new runner returns null until setTask is
        // called on it.
        LicenseUpdateRunner runner = new LicenseUpdateRunner();
        runner.setSchedulerManager(this.schedulerManager);
        runner.setTaskProvider(this.taskProvider);
        runner.setJobFactory(this.jobFactory);
        runner.setLicenseConfigurationProvider(this.licenseConfigurationProvider);
        return runner;
    }

}
