package com.pb.spectrum.platform.server.config.api.processflow;

import java.io.Serializable;

/**
 * A registered activity type, identified by its name and type, with the inputs and outputs it
 * declares. For a job activity type, the id of the dataflow version the job runs.
 */
public class ActivityMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    /**
     * The registration factory sets this to the exposed dataflow version's id.
     */
    private String jobVersionId;
    /**
     * Starts as an empty interface, and the setter turns null into one, so getActivityInterface
     * never returns null.
     */
    private ActivityInterface activityInterface = new ActivityInterface();

    public ActivityMetadata() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The id of the dataflow version a job activity type runs; null for other activity types. */
    public String getJobVersionId() {
        return jobVersionId;
    }

    public void setJobVersionId(String jobVersionId) {
        this.jobVersionId = jobVersionId;
    }

    /** The declared inputs and outputs; never null, none declared until set. */
    public ActivityInterface getActivityInterface() {
        return activityInterface;
    }

    /** Sets the declared inputs and outputs; null sets an interface that declares none. */
    public void setActivityInterface(ActivityInterface activityInterface) {
        // Null becomes a fresh empty interface rather than being stored, so callers read inputs
        // and outputs without a null check.
        this.activityInterface = activityInterface == null ? new ActivityInterface() : activityInterface;
    }
}
