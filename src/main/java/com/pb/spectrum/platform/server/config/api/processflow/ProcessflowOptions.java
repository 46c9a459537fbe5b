package com.pb.spectrum.platform.server.config.api.processflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The options a process flow can be run with: the inputs and outputs of its activities, by
 * activity label, and the addresses notifications go to.
 */
public class ProcessflowOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Linked maps keep activity labels in the order first set, which getActivities depends on.
     */
    private Map<String, List<ActivityInterfaceLocation>> inputs = new LinkedHashMap<>();
    private Map<String, List<ActivityInterfaceLocation>> outputs = new LinkedHashMap<>();
    private List<String> notificationAddresses = new ArrayList<>();

    public ProcessflowOptions() {
    }

    /** The labels of the activities with inputs or outputs set, in the order first set. */
    public List<String> getActivities() {
        // Input labels come first, then labels found only in outputs. The set drops repeats, so
        // inputs {A, B} and outputs {B, C} give [A, B, C].
        Set<String> activities = new LinkedHashSet<>(inputs.keySet());
        activities.addAll(outputs.keySet());
        return new ArrayList<>(activities);
    }

    /** The inputs of the activity; an empty list when none are set. */
    public List<ActivityInterfaceLocation> getInputs(String activityLabel) {
        // The default list cannot be changed; to add inputs, set a list with setInputs rather than
        // adding to the one returned.
        return inputs.getOrDefault(activityLabel, Collections.emptyList());
    }

    /** Sets the inputs of the activity; null sets none. */
    public void setInputs(String activityLabel, List<ActivityInterfaceLocation> locations) {
        // Setting a label again replaces its list but keeps the label's place in the order.
        inputs.put(activityLabel, locations == null ? new ArrayList<>() : locations);
    }

    /** The outputs of the activity; an empty list when none are set. */
    public List<ActivityInterfaceLocation> getOutputs(String activityLabel) {
        return outputs.getOrDefault(activityLabel, Collections.emptyList());
    }

    /** Sets the outputs of the activity; null sets none. */
    public void setOutputs(String activityLabel, List<ActivityInterfaceLocation> locations) {
        outputs.put(activityLabel, locations == null ? new ArrayList<>() : locations);
    }

    /** The addresses notifications go to; an empty list when none are set. */
    public List<String> getNotificationAddresses() {
        return notificationAddresses;
    }

    /** Sets the notification addresses; null clears them. */
    public void setNotificationAddresses(List<String> notificationAddresses) {
        this.notificationAddresses =
                notificationAddresses == null ? new ArrayList<>() : notificationAddresses;
    }
}
