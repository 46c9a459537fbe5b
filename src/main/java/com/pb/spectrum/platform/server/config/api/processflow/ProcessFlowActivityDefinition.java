package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * An activity of a process flow: which activity type it runs (its activity name and type), its
 * label and settings, how it splits to and joins from other activities, and its inputs and
 * outputs. The activity id identifies it within its process flow, and transitions name it by
 * that id; the id identifies its vertex in the store.
 */
@NodeEntity(name = "ProcessFlowActivity")
public class ProcessFlowActivityDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One zero-length array stands for every unset inputs or outputs; having no elements, it holds
     * nothing anyone could change.
     */
    private static final ActivityInterfaceLocation[] NONE = new ActivityInterfaceLocation[0];

    /**
     * The store's vertex id. Transitions name an activity by activityId, not by this id.
     */
    @Id(autoGenerate = true)
    private String id;
    private String activityId;
    private String activityName;
    /** The activity name again, kept as the "name" the activity type's edges are matched on. */
    private String name;
    private String type;
    private String label;
    private String settings;
    /**
     * Split and join are created here and have no setters, so their getters never return null;
     * callers set the type on the object returned.
     */
    private Split split = new Split();
    private Join join = new Join();
    /**
     * Never null, so the version's location linking and other loops over inputs and outputs need
     * no null check.
     */
    private ActivityInterfaceLocation[] inputs = NONE;
    private ActivityInterfaceLocation[] outputs = NONE;

    public ProcessFlowActivityDefinition() {
    }

    /** The store's id of this activity; null until stored. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id of the activity within its process flow. */
    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /** The name of the activity type the activity runs, such as "success" or a job's name. */
    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
        // Keeps name equal to activityName; name has no setter of its own, so this is the only
        // place it changes.
        this.name = activityName;
    }

    /** The type of the activity type, which with the activity name identifies it. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The settings of the activity, as XML text; null when it has none. */
    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    /** How the activity splits to the activities after it; never null, its type unset at first. */
    public Split getSplit() {
        return split;
    }

    /** How the activity joins the activities before it; never null, its type unset at first. */
    public Join getJoin() {
        return join;
    }

    /** The inputs, in order; an empty array when none are set. */
    public ActivityInterfaceLocation[] getInputs() {
        // Returns the array itself, not a copy; the version's location linking replaces its
        // elements in place.
        return inputs;
    }

    /** Sets the inputs; null clears them. */
    public void setInputs(ActivityInterfaceLocation[] inputs) {
        // The array is kept, not copied, so the caller's later changes to it show here.
        this.inputs = inputs == null ? NONE : inputs;
    }

    /** The outputs, in order; an empty array when none are set. */
    public ActivityInterfaceLocation[] getOutputs() {
        return outputs;
    }

    /** Sets the outputs; null clears them. */
    public void setOutputs(ActivityInterfaceLocation[] outputs) {
        this.outputs = outputs == null ? NONE : outputs;
    }

    /** How an activity splits to the activities after it, by split type; null when unset. */
    public static class Split implements Serializable {

        private static final long serialVersionUID = 1L;

        private String splitType;

        public Split() {
        }

        public String getSplitType() {
            return splitType;
        }

        public void setSplitType(String splitType) {
            this.splitType = splitType;
        }
    }

    /** How an activity joins the activities before it, by join type; null when unset. */
    public static class Join implements Serializable {

        private static final long serialVersionUID = 1L;

        private String joinType;

        public Join() {
        }

        public String getJoinType() {
            return joinType;
        }

        public void setJoinType(String joinType) {
            this.joinType = joinType;
        }
    }
}
