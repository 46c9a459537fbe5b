package com.pb.spectrum.platform.server.config.api.processflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The inputs and outputs an activity type declares. With dynamic inputs or outputs, an activity of
 * the type may have any number of them; otherwise it has exactly those declared.
 */
public class ActivityInterface implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When false, inputs is the exact set an activity of the type has; when true, the count is
     * open.
     */
    private boolean dynamicInputs;
    private boolean dynamicOutputs;
    /**
     * Split and join capability are independent, so one activity type may have both.
     */
    private boolean splitCapable;
    private boolean joinCapable;
    private boolean requireConfig;
    /**
     * These start empty and never become null: the setters turn null into an empty list, and a
     * given list is kept, not copied.
     */
    private List<ActivityLocationMetadata> inputs = new ArrayList<>();
    private List<ActivityLocationMetadata> outputs = new ArrayList<>();

    /**
     * Booleans start false and lists empty, so an unset interface declares no inputs or outputs
     * and no capabilities.
     */
    public ActivityInterface() {
    }

    public boolean isDynamicInputs() {
        return dynamicInputs;
    }

    public void setDynamicInputs(boolean dynamicInputs) {
        this.dynamicInputs = dynamicInputs;
    }

    public boolean isDynamicOutputs() {
        return dynamicOutputs;
    }

    public void setDynamicOutputs(boolean dynamicOutputs) {
        this.dynamicOutputs = dynamicOutputs;
    }

    /** Whether an activity of the type may start several branches. */
    public boolean isSplitCapable() {
        return splitCapable;
    }

    public void setSplitCapable(boolean splitCapable) {
        this.splitCapable = splitCapable;
    }

    /** Whether an activity of the type may wait on several branches. */
    public boolean isJoinCapable() {
        return joinCapable;
    }

    public void setJoinCapable(boolean joinCapable) {
        this.joinCapable = joinCapable;
    }

    /** Whether an activity of the type must be configured before it runs. */
    public boolean isRequireConfig() {
        return requireConfig;
    }

    public void setRequireConfig(boolean requireConfig) {
        this.requireConfig = requireConfig;
    }

    /** The declared inputs, in order; an empty list when none are set. */
    public List<ActivityLocationMetadata> getInputs() {
        return inputs;
    }

    /** Sets the declared inputs; null clears them. */
    public void setInputs(List<ActivityLocationMetadata> inputs) {
        this.inputs = inputs == null ? new ArrayList<>() : inputs;
    }

    /** The declared outputs, in order; an empty list when none are set. */
    public List<ActivityLocationMetadata> getOutputs() {
        return outputs;
    }

    /** Sets the declared outputs; null clears them. */
    public void setOutputs(List<ActivityLocationMetadata> outputs) {
        this.outputs = outputs == null ? new ArrayList<>() : outputs;
    }
}
