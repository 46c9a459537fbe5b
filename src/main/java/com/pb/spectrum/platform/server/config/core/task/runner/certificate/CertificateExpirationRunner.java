/*
 * Scheduled task runner that asks a CertificateExpirationConfigurationManager to check certificate
 * expirations and reports the CERTIFICATE runnable type. Setters supply the manager and the task,
 * runTask wraps one checkExpirations call in two debug logs, and prototype copies the
 * collaborators into a new runner.
 */
package com.pb.spectrum.platform.server.config.core.task.runner.certificate;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;
import com.pb.spectrum.platform.server.config.core.expiration.CertificateExpirationConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateExpirationRunner extends GeneralTaskRunner {

    private static final Logger logger = LoggerFactory.getLogger(CertificateExpirationRunner.class);

    /**
     * Must be set before runTask runs, since that method calls it with no null check.
     */
    private CertificateExpirationConfigurationManager certificateExpirationManager;

    private GeneralTask task;

    /**
     * @param certificateExpirationManager
     *            the certificateExpirationManager to set
     */
    public void setCertificateExpirationManager(
            CertificateExpirationConfigurationManager certificateExpirationManager) {
        this.certificateExpirationManager = certificateExpirationManager;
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
        return GeneralTask.RunnableType.CERTIFICATE;
    }

    /**
     * Run the task.
     */
    @Override
    public void runTask() {
        logger.debug("Checking expiration of certificates");

        // There is no try block here, so any runtime exception from the check leaves runTask, and
        // the closing debug message is then skipped.
        certificateExpirationManager.checkExpirations();

        logger.debug("Checked expiration of certificates");
    }
    
    @Override
    public GeneralTaskRunner prototype() {
        // The new runner gets the same scheduler manager, task provider, job factory and
        // expiration manager, but its task stays null until setTask is called on it.
        CertificateExpirationRunner runner = new CertificateExpirationRunner();
        runner.setSchedulerManager(this.schedulerManager);
        runner.setTaskProvider(this.taskProvider);
        runner.setJobFactory(this.jobFactory);
        runner.setCertificateExpirationManager(this.certificateExpirationManager);
        return runner;
    }

}
