// Stand-in for the platform's GeneralTaskRunner: the base of the runners of one RunnableType. Each
// firing of a task runs on a fresh prototype given the task, and the run is recorded through the
// task provider.
package com.pb.spectrum.platform.server.common.scheduling.task;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.config.api.task.TaskConfigurationProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeneralTaskRunner {

    private static final Logger logger = LoggerFactory.getLogger(GeneralTaskRunner.class);

    protected SchedulerManager schedulerManager;
    protected TaskConfigurationProvider taskProvider;
    /** The platform's job factory, handed on to prototypes; this stand-in does not use it. */
    protected Object jobFactory;
    /** Failures a run keeps instead of throwing. */
    protected final List<Exception> exceptions = new ArrayList<>();

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    public void setTaskProvider(TaskConfigurationProvider taskProvider) {
        this.taskProvider = taskProvider;
    }

    public void setJobFactory(Object jobFactory) {
        this.jobFactory = jobFactory;
    }

    public abstract GeneralTask getTask();

    public abstract void setTask(GeneralTask task);

    public abstract GeneralTask.RunnableType getType();

    public abstract void runTask();

    /** @return a runner like this one, without a task */
    public abstract GeneralTaskRunner prototype();

    /** Runs the task on a fresh prototype and records the run. */
    public void run(GeneralTask task) {
        GeneralTaskRunner runner = prototype();
        runner.setTask(task);
        try {
            runner.runTask();
        } finally {
            runner.exceptions.forEach(e -> logger.warn("Task {} failed: {}", task.getName(), e.getMessage()));
            if (task.getId() != null && taskProvider != null) {
                taskProvider.taskExecuted(task.getId(), new Date());
            }
        }
    }
}
