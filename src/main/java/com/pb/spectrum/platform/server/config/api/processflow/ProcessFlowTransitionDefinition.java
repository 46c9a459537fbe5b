package com.pb.spectrum.platform.server.config.api.processflow;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * A transition of a process flow from one activity to another: its type, label and condition. It
 * is stored with its version and names its activities by activity id there, so a transition read
 * back has only those ids until its version links it to its activities again.
 */
public class ProcessFlowTransitionDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String transitionId;
    private String label;
    private String transitionType;
    private String condition;
    /**
     * The activity objects are left out of JSON by the getters; only the activity ids are stored,
     * so a transition read back has ids but no activities.
     */
    private ProcessFlowActivityDefinition fromActivity;
    private ProcessFlowActivityDefinition toActivity;
    private String fromActivityId;
    private String toActivityId;

    public ProcessFlowTransitionDefinition() {
    }

    /** The store's id of this transition; null until one is given. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id of the transition within its process flow. */
    public String getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(String transitionId) {
        this.transitionId = transitionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(String transitionType) {
        this.transitionType = transitionType;
    }

    /** The condition under which the transition is taken; null when it has none. */
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /** The activity the transition leaves; null when none is set. */
    @JsonIgnore
    public ProcessFlowActivityDefinition getFromActivity() {
        return fromActivity;
    }

    /** Sets the activity the transition leaves, and so the activity id the transition names. */
    public void setFromActivity(ProcessFlowActivityDefinition fromActivity) {
        this.fromActivity = fromActivity;
        // The id is recorded now. When this transition is written, the id is read again from the
        // activity, so a later change to it is still stored.
        this.fromActivityId = fromActivity != null ? fromActivity.getActivityId() : null;
    }

    /** The activity the transition enters; null when none is set. */
    @JsonIgnore
    public ProcessFlowActivityDefinition getToActivity() {
        return toActivity;
    }

    /** Sets the activity the transition enters, and so the activity id the transition names. */
    public void setToActivity(ProcessFlowActivityDefinition toActivity) {
        this.toActivity = toActivity;
        this.toActivityId = toActivity != null ? toActivity.getActivityId() : null;
    }

    /**
     * Sets each activity that is unset but named by an activity id to the activity of that id, when
     * there is one. An activity already set is kept, even when it is not among these.
     */
    void link(Map<String, ProcessFlowActivityDefinition> activitiesById) {
        // Only unset activities are filled, so activities set through the setters are kept. An id
        // with no matching activity leaves the activity null.
        if (fromActivity == null && fromActivityId != null) {
            fromActivity = activitiesById.get(fromActivityId);
        }
        if (toActivity == null && toActivityId != null) {
            toActivity = activitiesById.get(toActivityId);
        }
    }

    /** The activity id stored for the activity left: that of the activity when one is set. */
    @JsonProperty("fromActivityId")
    private String storedFromActivityId() {
        // The linked activity's current id wins over the recorded one. For example, an activity
        // whose id changes from "a1" to "a2" after linking is stored as "a2".
        return fromActivity != null ? fromActivity.getActivityId() : fromActivityId;
    }

    /**
     * Reading sets only the id; the activity stays null until link runs.
     */
    @JsonProperty("fromActivityId")
    private void storedFromActivityId(String fromActivityId) {
        this.fromActivityId = fromActivityId;
    }

    /** The activity id stored for the activity entered: that of the activity when one is set. */
    @JsonProperty("toActivityId")
    private String storedToActivityId() {
        return toActivity != null ? toActivity.getActivityId() : toActivityId;
    }

    @JsonProperty("toActivityId")
    private void storedToActivityId(String toActivityId) {
        this.toActivityId = toActivityId;
    }
}
