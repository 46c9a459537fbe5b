// Stand-in for the platform's ProcessFlowActivityInfo: an activity of a process flow as handed to
// the metadata persisters - its id, activity type name, label, settings and its inputs and outputs.
package com.pb.spectrum.api.metadata.activity;

import com.g1.dcg.activity.ActivityLocation;

public class ProcessFlowActivityInfo {

    private final String id;
    private final String activityName;
    private final String label;
    private final String settings;
    private final ActivityLocation[] inputLocations;
    private final ActivityLocation[] outputLocations;

    /** Null inputs or outputs are taken as none. */
    public ProcessFlowActivityInfo(String id, String activityName, String label, String settings,
            ActivityLocation[] inputLocations, ActivityLocation[] outputLocations) {
        this.id = id;
        this.activityName = activityName;
        this.label = label;
        this.settings = settings;
        this.inputLocations = inputLocations != null ? inputLocations : new ActivityLocation[0];
        this.outputLocations = outputLocations != null ? outputLocations : new ActivityLocation[0];
    }

    public String getId() {
        return id;
    }

    public ActivityLocation[] getInputLocations() {
        return inputLocations;
    }

    public ActivityLocation[] getOutputLocations() {
        return outputLocations;
    }
}
