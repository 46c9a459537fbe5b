package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInterfaceDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the activity type of an exposed job dataflow: a job activity named after the dataflow,
 * linked to the exposed version by id, with an input for each of the dataflow's inputs and an
 * output for each of its outputs, in order, named by their labels. Made from the same version
 * again, it names the same activity type, which is how one is unregistered.
 */
public class DataflowActivityRegistrationFactory {

    /** The activity type under which a job runs in a process flow. */
    private static final String JOB_ACTIVITY_TYPE =
            "com.g1.dcg.server.processflow.activities.job.JobActivity";

    public DataflowActivityRegistrationFactory() {
    }

    public ActivityMetadata createActivityMetadata(DataflowVersionDefinition dataflowVersionDefinition) {
        // Fails at once with a clear message rather than with a NullPointerException further in.
        if (dataflowVersionDefinition == null) {
            throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
        }
        ActivityInterface activityInterface = new ActivityInterface();
        activityInterface.setInputs(makeLocations(dataflowVersionDefinition.getInputs()));
        activityInterface.setOutputs(makeLocations(dataflowVersionDefinition.getOutputs()));

        ActivityMetadata activityMetadata = new ActivityMetadata();
        // The dataflow's name, with the job type, names the activity type, so the same version
        // gives the same activity type again.
        activityMetadata.setName(dataflowVersionDefinition.getName());
        activityMetadata.setType(JOB_ACTIVITY_TYPE);
        // The version's id, not the dataflow's, so the activity type runs exactly the version that
        // was exposed.
        activityMetadata.setJobVersionId(dataflowVersionDefinition.getId());
        activityMetadata.setActivityInterface(activityInterface);
        return activityMetadata;
    }

    /**
     * Keeps the order of the definitions. An empty list gives an empty list. Names come from
     * labels, so two definitions with one label give two locations with one name.
     */
    private static List<ActivityLocationMetadata> makeLocations(
            List<? extends DataflowInterfaceDefinition> interfaces) {
        List<ActivityLocationMetadata> locations = new ArrayList<>();
        for (DataflowInterfaceDefinition definition : interfaces) {
            ActivityLocationMetadata location = new ActivityLocationMetadata();
            location.setName(definition.getLabel());
            locations.add(location);
        }
        return locations;
    }
}
