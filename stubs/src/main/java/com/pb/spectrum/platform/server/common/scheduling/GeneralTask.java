// Stand-in for the platform's GeneralTask: a stored scheduled task with its user, its condition (type
// and XML), the kind of work it runs, whether it is enabled, and its last and next run.
package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

@NodeEntity(name = "GeneralTask")
public class GeneralTask implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of condition; a SCHEDULE condition's XML is a ScheduleCondition. */
    public enum ConditionType {
        SCHEDULE
    }

    /** The kinds of work a task runs, each done by the runner of that type. */
    public enum RunnableType {
        BACKUP, LICENSE, EXPIRATION, CERTIFICATE, NOTECLEANSER, ARCHIVE
    }

    @Id(autoGenerate = true)
    private String id;
    @Property(name = "taskName")
    private String name;
    private String userName;
    private ConditionType conditionType;
    private RunnableType runnableType;
    private String conditionXml;
    private String runnableXml;
    private boolean enabled;
    private Date lastRun;
    private Date nextRun;

    public static GeneralTask create(String name, String userName, ConditionType conditionType,
            RunnableType runnableType, String conditionXml, String runnableXml, boolean enabled) {
        GeneralTask task = new GeneralTask();
        task.name = name;
        task.userName = userName;
        task.conditionType = conditionType;
        task.runnableType = runnableType;
        task.conditionXml = conditionXml;
        task.runnableXml = runnableXml;
        task.enabled = enabled;
        return task;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public ConditionType getConditionType() {
        return conditionType;
    }

    public RunnableType getRunnableType() {
        return runnableType;
    }

    public String getConditionXml() {
        return conditionXml;
    }

    public void setConditionXml(String conditionXml) {
        this.conditionXml = conditionXml;
    }

    public String getRunnableXml() {
        return runnableXml;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    public Date getNextRun() {
        return nextRun;
    }

    public void setNextRun(Date nextRun) {
        this.nextRun = nextRun;
    }
}
