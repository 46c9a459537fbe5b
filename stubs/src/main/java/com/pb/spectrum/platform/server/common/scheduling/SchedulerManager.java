// Stand-in for the platform's SchedulerManager: schedules tasks on cron triggers with Spring's task
// scheduler. A firing task is run by the context's GeneralTaskRunner of its RunnableType. Disabled
// tasks are not scheduled. Schedules are kept in memory; the stored tasks are scheduled again at
// start.
package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.scheduling.support.CronTrigger;

public class SchedulerManager implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(SchedulerManager.class);

    /** A scheduled task with its cron expression. */
    private static final class Scheduled {
        final String cronExpression;
        final ScheduledFuture<?> future;

        Scheduled(String cronExpression, ScheduledFuture<?> future) {
            this.cronExpression = cronExpression;
            this.future = future;
        }
    }

    private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
    private final Map<String, Scheduled> scheduled = new ConcurrentHashMap<>();
    private ApplicationContext applicationContext;

    public SchedulerManager() {
        scheduler.setPoolSize(2);
        scheduler.setThreadNamePrefix("scheduler-");
        scheduler.initialize();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Schedules the task on the condition in its XML. */
    public void addTask(GeneralTask task, boolean replace) throws ScheduleException {
        addTask(task, ScheduleCondition.fromXml(task.getConditionXml()), replace);
    }

    /**
     * Schedules the task, in place of any earlier schedule of it.
     *
     * @param replace the platform's flag for its durable job store; schedules here are always replaced
     */
    public void addTask(GeneralTask task, ScheduleCondition condition, boolean replace) throws ScheduleException {
        deleteTask(task);
        if (!task.isEnabled()) {
            return;
        }
        CronTrigger trigger;
        try {
            trigger = new CronTrigger(condition.getCronExpression());
        } catch (RuntimeException e) {
            throw new ScheduleException("Invalid cron expression for task " + task.getName() + ": " + e.getMessage());
        }
        scheduled.put(key(task), new Scheduled(condition.getCronExpression(), scheduler.schedule(() -> fire(task), trigger)));
    }

    public void deleteTask(GeneralTask task) throws ScheduleException {
        Scheduled removed = scheduled.remove(key(task));
        if (removed != null) {
            removed.future.cancel(false);
        }
    }

    /** @return when the task fires next, or null where it is not scheduled */
    public Date getNextFireTime(GeneralTask task) {
        Scheduled current = scheduled.get(key(task));
        if (current == null) {
            return null;
        }
        LocalDateTime next = CronExpression.parse(current.cronExpression).next(LocalDateTime.now());
        return next == null ? null : Date.from(next.atZone(ZoneId.systemDefault()).toInstant());
    }

    public void shutdown() {
        scheduler.shutdown();
    }

    private void fire(GeneralTask task) {
        for (GeneralTaskRunner runner : applicationContext.getBeansOfType(GeneralTaskRunner.class).values()) {
            if (runner.getType() == task.getRunnableType()) {
                try {
                    runner.run(task);
                } catch (RuntimeException e) {
                    logger.error("Task " + task.getName() + " failed", e);
                }
                return;
            }
        }
        logger.warn("No runner for task {} of type {}", task.getName(), task.getRunnableType());
    }

    private static String key(GeneralTask task) {
        return task.getId() != null ? task.getId() : task.getName();
    }
}
