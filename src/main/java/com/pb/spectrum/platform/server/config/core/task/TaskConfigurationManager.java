package com.pb.spectrum.platform.server.config.core.task;

import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.config.api.task.TaskConfigurationException;
import com.pb.spectrum.platform.server.config.api.task.TaskConfigurationProvider;

import java.util.List;

/**
 * Provides capabilities for managing, and configuring scheduled tasks
 *
 */
public interface TaskConfigurationManager extends TaskConfigurationProvider {

    /**
     * ACL type that guards every scheduled task. Its ACEs are keyed by task name, so permission
     * checks follow the task name, not the id.
     */
    String TASK_ACL_TYPE = "Platform.Scheduled Task";

    /**
     * This method updates an existing task
     *
     * @param task - existing task configuration
     * @return updated tasks configuration
     * @throws com.pb.spectrum.platform.server.config.api.task.TaskConfigurationException
     * @throws com.pb.spectrum.api.scheduling.ScheduleException
     */
    GeneralTask updateTask(GeneralTask task) throws TaskConfigurationException, ScheduleException;

    /**
     * This method enables task, which is already initialised and configured
     *
     * @param id - Id of the task that needs to be enabled
     * @return TRUE if the task was enabled by this call, otherwise FALSE
     * @throws TaskConfigurationException
     * @throws ScheduleException
     */
    public boolean enableTask(String id) throws TaskConfigurationException, ScheduleException;

    /**
     * This method will add a new task to the scheduled task repository
     *
     * @param name - name of the task to be added
     * @param userName - name of the user who requested to add the task
     * @param conditionType - condition type
     * @param runnableType - type of task
     * @param scheduleXml - schedule xml based on selected condition type
     * @param runnableXml - Arguments that will be passed to the task
     * @param enabled - indicates whether the task is to be enabled upon creation
     * @return added task configuration instance
     * @throws TaskConfigurationException
     * @throws ScheduleException
     */
    public GeneralTask addTask(String name, String userName, String conditionType, String runnableType, String scheduleXml, String runnableXml, boolean enabled)
            throws TaskConfigurationException, ScheduleException;

    /**
     * This method returns al list of tasks that matches the condition type
     *
     * @param type - condition type for which list needs to be filtered
     * @return list of tasks
     * @throws TaskConfigurationException
     */
    List<GeneralTask> getTasks(String type) throws TaskConfigurationException;

    /**
     * This method removed a task from the task scheduler repository that matches task id
     *
     * @param id - task id that needs to be removed.
     * @throws TaskConfigurationException
     * @throws ScheduleException
     */
    void removeTask(String id) throws TaskConfigurationException, ScheduleException;

    /**
     * This list finds a task that matches with respective to id
     *
     * @param id - id that needs to be retrieved from the scheduler task repository
     * @return task that qualifies by respective to id
     * @throws TaskConfigurationException
     */
    GeneralTask getTask(String id) throws TaskConfigurationException;

    /**
     * This method determines whether the Task exist in the Scheduler Task repository
     *
     * @param name - task name
     * @return boolean value
     */
    boolean isTaskExist(String name);

    /**
     * Returns the stored tasks the caller may READ. Each task has its next run time refreshed from
     * the scheduler before it is returned.
     */
    List<GeneralTask> getAllTasks() throws TaskConfigurationException;

}
