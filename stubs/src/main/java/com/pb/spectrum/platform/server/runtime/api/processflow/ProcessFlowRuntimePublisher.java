// Stand-in for the platform's ProcessFlowRuntimePublisher: registers the jobs that process flows
// run as activities with the runtime, which is not rebuilt, so it keeps them by name for
// JobRuntimeProvider to answer from.
package com.pb.spectrum.platform.server.runtime.api.processflow;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.runtime.api.job.JobRuntimeProvider;

public class ProcessFlowRuntimePublisher extends JobRuntimeProvider {

    /** The activity type under which jobs run in process flows. */
    private static final String JOB_ACTIVITY_TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";

    /**
     * Registers the job, replacing one of the same name.
     *
     * @throws IllegalArgumentException if the dataflow is no job or has no name
     */
    public void register(DataflowVersionDefinition job) {
        if (job == null || job.getName() == null || job.getName().isEmpty()) {
            throw new IllegalArgumentException("The dataflow to register as a job activity has no name");
        }
        if (job.getType() != DataflowType.Job) {
            throw new IllegalArgumentException("Dataflow " + job.getName() + " is a " + job.getType()
                    + ", not a job; only jobs run as process flow activities");
        }
        jobs.put(job.getName(), job);
    }

    /** Removes the activity of the type; only jobs are registered here, so any other type has none. */
    public void unregister(String name, String type) {
        if (name != null && JOB_ACTIVITY_TYPE.equals(type)) {
            jobs.remove(name);
        }
    }
}
