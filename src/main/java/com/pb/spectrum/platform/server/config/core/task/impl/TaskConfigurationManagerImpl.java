/*
 * Keeps scheduled tasks as GeneralTask entities in the EntityManager, mirrors them into the
 * SchedulerManager, and gives each task an access-control entry of type TASK_ACL_TYPE keyed by its
 * name. After the three setters, start() registers the entity and the ACL type, then loads every
 * stored task into the scheduler. Updates, including enable and disable, delete the task from the
 * scheduler, save it and add it back; creation saves the task and schedules it only when enabled.
 * Removal deletes it from the scheduler, storage and ACL, in that order. Reads fill each task's
 * next run time from the scheduler before returning it, and taskExecuted records the last run
 * time.
 */
package com.pb.spectrum.platform.server.config.core.task.impl;

import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.api.task.TaskConfigurationException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.task.TaskConfigurationManager;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link TaskConfigurationManager}
 *
 */
@ManagedResource(
        objectName = "com.pb.spectrum.platform.config:manager=TaskManagerService",
        description = "Task Manager")
public class TaskConfigurationManagerImpl implements TaskConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(TaskConfigurationManager.class);

    /**
     * Object type written on the create, update and delete audit entries.
     */
    private static final String OBJECT_TYPE = "Task";

    private EntityManager entityManager;
    /**
     * Live schedule, kept in step with stored tasks by addTask, updateTask and remove, and queried
     * for next fire times.
     */
    private SchedulerManager schedulerManager;
    private AclConfigurationManager aclConfigurationManager;

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }

    /**
     * Order matters: GeneralTask must be registered before scheduleAllTasks queries it, and the
     * ACL type must be registered before any permission check.
     */
    @SystemMethod
    public void start() {
        entityManager.registerEntity(GeneralTask.class);
        this.aclConfigurationManager.registerType(TaskConfigurationManager.TASK_ACL_TYPE, 15, true);
        scheduleAllTasks();
        logger.debug("Started");
    }

    /**
     * After all components have been configured, schedule all tasks from persistent storage.
     */
    @ManagedOperation(description = "Adds all configured GeneralTasks to the schedulerManager repository.  If the tasks already exist in the repository, they will be updated/rescheduled.  Affects all schedulers!")
    @Transactional
    public void scheduleAllTasks() {

        // A task the scheduler rejects is logged and skipped so the rest still load. Any other
        // Exception, such as the query failing, ends the loop and is only logged, so start() does
        // not throw from this step.
        try {
            List<GeneralTask> list = this.listTasks();
            for (GeneralTask task : list) {
                try {
                    // Every stored task is handed to the scheduler here, disabled ones included,
                    // and with false as the second argument, whereas addTask and updateTask pass
                    // true.
                    this.schedulerManager.addTask(task, false);
                }catch (ScheduleException se){
                    logger.warn("Could not add task "+task.getName());
                    logger.debug(se.getMessage(), se);
                }
            }
        } catch (Exception e) {
            logger.warn("Error scheduling configured tasks", e);
        }
    }

    public void stop() {
        logger.debug("Stopped");
    }

    @ManagedOperation
    public GeneralTask getTask(String id) throws TaskConfigurationException {
        // queryTask returns null both for an unknown id and for a task the caller cannot READ, so
        // both cases surface as the same not-found exception. On success the next run time is
        // filled in.
        GeneralTask task = queryTask(id);
        if (task == null) {
            throw new TaskConfigurationException("Task not found for id " + id);
        }
        updateNextRun(task);
        return task;
    }

    @ManagedOperation
    @Override public boolean isTaskExist(String taskName) {
        // Filters on the taskName column with a literal value rather than a bind marker; the
        // result is true when at least one row matches.
        Select select = entityManager.createStatementBuilder().select(GeneralTask.class).where(StatementBuilder.eq("taskName", taskName));
        List<GeneralTask> tasks = queryTasks(select);
        return (tasks != null && tasks.size() > 0);
    }

    @ManagedOperation
    @ManagedOperationParameters({
            @ManagedOperationParameter(description = "name", name = "name"),
            @ManagedOperationParameter(description = "userName", name = "userName"),
            @ManagedOperationParameter(description = "conditionType", name = "conditionType"),
            @ManagedOperationParameter(description = "runnableType", name = "runnableType"),
            @ManagedOperationParameter(description = "scheduleXml", name = "scheduleXml"),
            @ManagedOperationParameter(description = "runnableXml", name = "runnableXml")})
    @PreAuthorize(value = "hasPermission(#name, '" + TASK_ACL_TYPE + "', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#name", objectType = OBJECT_TYPE, tags = "Configuration")
    public GeneralTask addTask(String name, String userName, String conditionType, String runnableType, String scheduleXml, String runnableXml) throws TaskConfigurationException, ScheduleException {
        // JMX-facing six-argument form; it delegates with enabled set to true.
        return addTask(name, userName, conditionType, runnableType, scheduleXml, runnableXml, true);
    }

    @PostFilter(value = "hasPermission(filterObject.name, 'Platform.Scheduled Task', 'READ')")
    public List<GeneralTask> getTasks(final String conditionType) {
        // Tasks of one condition type, each given its next run time; the PostFilter then drops
        // those the caller cannot READ.
        Select select = entityManager.createStatementBuilder().select(GeneralTask.class).where(StatementBuilder.eq("conditionType", conditionType));
        List<GeneralTask> tasks = queryTasks(select);
        for (GeneralTask task : tasks) {
            updateNextRun(task);
        }
        return tasks;
    }

    @ManagedOperation
    @ManagedOperationParameters(
            @ManagedOperationParameter(description = "Task id", name = "id"))
    @Transactional
    public void removeTask(String id) throws TaskConfigurationException, ScheduleException {
        // getTask throws TaskConfigurationException for an unknown or unreadable id, so removing a
        // missing task fails instead of being a no-op. Found tasks go through remove(), which
        // checks DELETE.
        GeneralTask task = getTask(id);
        if (task != null) {
            remove(task, task.getName());
        }
    }

    @Transactional
    @PreAuthorize(value = "hasPermission(#task.name, '" + TASK_ACL_TYPE + "', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#task.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public GeneralTask updateTask(GeneralTask task) throws TaskConfigurationException, ScheduleException {
        if (task == null) {
            throw new TaskConfigurationException("Task cannot be null.");
        }
        // The scheduler copy is deleted before the save and re-added after it, so the schedule is
        // rebuilt from the saved state; a disabled task is still passed to addTask here.
        schedulerManager.deleteTask(task);
        this.saveTask(task);
        this.schedulerManager.addTask(task, true);
        // Computed after re-adding, so it reflects the new schedule; disabled tasks get null.
        updateNextRun(task);
        logger.debug("Updated task " + task.getName());
        return task;
    }

    @Transactional
    public boolean enableTask(String id) throws TaskConfigurationException, ScheduleException {
        GeneralTask task = this.getTask(id);
        // An already-enabled task returns false with no write. Otherwise WRITE on the name is
        // checked before the flag changes, and updateTask then saves, reschedules and refreshes
        // the next run.
        if (task != null && !task.isEnabled()) {
            if (!this.aclConfigurationManager.hasPermission(task.getName(), TASK_ACL_TYPE, SpectrumPermission.WRITE.getMask())) {
                throw new AccessDeniedException("Access is denied");
            }
            task.setEnabled(true);
            if (logger.isDebugEnabled()) {
                logger.debug("Enabled task " + task.getName());
            }
            updateTask(task);
            return true;
        }
        return false;
    }

    @Transactional
    public boolean disableTask(String id) throws ScheduleException {
        try {
            // A TaskConfigurationException from getTask (unknown or unreadable id) is turned into
            // a ScheduleException by the catch below. Unlike enableTask, an already-disabled task
            // is still rewritten and returns true.
            GeneralTask task = this.getTask(id);
            if (task == null) {
                return false;
            }
            if (!this.aclConfigurationManager.hasPermission(task.getName(), TASK_ACL_TYPE, SpectrumPermission.WRITE.getMask())) {
                throw new AccessDeniedException("Access is denied");
            }
            task.setEnabled(false);
            updateTask(task);
            if (logger.isDebugEnabled()) {
                logger.debug("Disabled task " + task.getName());
            }
            return true;
        } catch (TaskConfigurationException e) {
            throw new ScheduleException(e);
        }
    }

    @Transactional
    @PreAuthorize(value = "hasPermission(#name, '" + TASK_ACL_TYPE + "', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#name", objectType = OBJECT_TYPE, tags = "Configuration")
    public GeneralTask addTask(String name, String userName, String conditionType, String runnableType, String scheduleXml, String runnableXml, boolean enabled) throws TaskConfigurationException, ScheduleException {
        // valueOf rejects a condition or runnable type string that names no enum constant, so
        // nothing is saved, scheduled or given an ACL entry for such input.
        GeneralTask task = GeneralTask.create(name, userName, GeneralTask.ConditionType.valueOf(conditionType), GeneralTask.RunnableType.valueOf(runnableType), scheduleXml, runnableXml, enabled);
        this.saveTask(task);
        if (logger.isDebugEnabled()) {
            logger.debug("Added task " + task.getName());
        }
        // Only enabled tasks reach the scheduler at creation; a disabled one gets there later
        // through enableTask and updateTask.
        if (task.isEnabled()) {
            this.schedulerManager.addTask(task, true);
        }
        updateNextRun(task);
        // The ACL entry keyed by name is created last, after the save and the scheduling.
        this.aclConfigurationManager.createAce(TASK_ACL_TYPE, name);
        return task;
    }

    @ManagedAttribute
    @PostFilter(value = "hasPermission(filterObject.name, 'Platform.Scheduled Task', 'READ')")
    public List<GeneralTask> getAllTasks() {
        // Every stored task, each with its next run time, before the PostFilter removes the ones
        // the caller cannot READ.
        List<GeneralTask> tasks = this.listTasks();
        for (GeneralTask task : tasks) {
            updateNextRun(task);
        }
        return tasks;
    }

    @Transactional
    public void taskExecuted(String id, Date lastRun) {
        try {
            // A task that is missing or unreadable for the current caller is skipped silently,
            // because queryTask returns null for both.
            GeneralTask task = queryTask(id);
            if (task != null) {
                task.setLastRun(lastRun);
                this.saveTask(task);
            }
        } catch (TaskConfigurationException e) {
            logger.debug("Exception while executing task: {}, ", e.getMessage());
        }
    }

    public List<GeneralTask> listTasks() {
        // Unfiltered select of all tasks, without next run times; scheduleAllTasks and getAllTasks
        // build on it.
        Select select = entityManager.createStatementBuilder().select(GeneralTask.class);
        return queryTasks(select);
    }

    @PreAuthorize(value = "hasPermission(#task.name, '" + TASK_ACL_TYPE + "', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#taskName", objectType = OBJECT_TYPE, tags = "Configuration")
    private void remove(GeneralTask task, String taskName) throws ScheduleException {
        // DELETE is checked on the stored name. The scheduler entry, the entity and then the ACL
        // entry named taskName are removed, in that order.
        if (!this.aclConfigurationManager.hasPermission(task.getName(), TASK_ACL_TYPE, SpectrumPermission.DELETE.getMask())) {
            throw new AccessDeniedException("Access is denied");
        }
        this.schedulerManager.deleteTask(task);
        entityManager.remove(GeneralTask.class, task.getId());
        this.aclConfigurationManager.deleteAce(TASK_ACL_TYPE, taskName);
    }

    /**
     * This method will query the EntityManager, and will return a task that qualifies by Id.
     * If the id is null, then it will return null.  Additionally, if the user does not have
     * permission to view the task, it will also return null.
     *
     * @param id - The ID of the task to find.
     * @return  The qualifying object, or null.
     */
    private GeneralTask queryTask(String id) {
        GeneralTask task = null;
        if (id != null) {
            task = entityManager.find(GeneralTask.class, id);
        }
        // Returns the task only when the caller holds READ on its name; otherwise null, the same
        // as for a null or unknown id.
        return task != null && this.aclConfigurationManager.hasPermission(task.getName(), TASK_ACL_TYPE, SpectrumPermission.READ.getMask()) ? task : null;
    }

    /**
     * This method will query the EntityManager using the provided Select statement, and will return a List<GeneralTask> that only contains the qualifying tasks.
     *
     * @param select The select statement to execute
     * @return The list of qualifying tasks
     */
    @PostFilter(value = "hasPermission(filterObject.name, 'Platform.Scheduled Task', 'READ')")
    private List<GeneralTask> queryTasks(Select select) {
        Query<GeneralTask> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * Shared by create, update and last-run recording; it rejects null and otherwise persists the
     * task as given.
     */
    private void saveTask(GeneralTask task) throws TaskConfigurationException {
        if (task == null) {
            throw new TaskConfigurationException("Task cannot be null.");
        }
        entityManager.persist(task);
    }

    private void updateNextRun(GeneralTask task) {
        Date nextFireTime = null;
        // Disabled tasks always get a null next run. For enabled ones, any exception from the
        // scheduler is swallowed and also leaves null, so reads never fail on this step.
        if (task.isEnabled()) {
            try {
                nextFireTime = this.schedulerManager.getNextFireTime(task);
            } catch (Exception e) {
                // No next fire time
            }
        }
        task.setNextRun(nextFireTime);
    }

}
