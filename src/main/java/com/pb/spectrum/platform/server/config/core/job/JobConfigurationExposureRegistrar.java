/*
 * Mirrors each Job-type dataflow version as an activity in the process-flow configuration and in
 * the process-flow runtime, adding or removing that activity as the dataflow is registered or
 * unregistered. accepts selects the definitions it handles. register and unregister each call the
 * configuration manager first and the runtime publisher second, so a failure during configuration
 * registration leaves the runtime untouched. Activities are keyed by the dataflow name together
 * with the TYPE string, which is how existing registrations are found and removed. All three
 * collaborators arrive through setters and are used without null checks, so they must be set
 * before register or unregister runs.
 */
package com.pb.spectrum.platform.server.config.core.job;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.DataflowActivityRegistrationFactory;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.core.dataflow.exposure.DataflowConfigurationExposureRegistrar;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.processflow.ProcessFlowRuntimePublisher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobConfigurationExposureRegistrar implements DataflowConfigurationExposureRegistrar {

    private static final Logger logger = LoggerFactory.getLogger(JobConfigurationExposureRegistrar.class);
    /**
     * Activity type key paired with the dataflow name in every configuration lookup and in the
     * runtime unregister call; if it changes, lookups no longer find activities stored under the
     * old value.
     */
    private static final String TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";

    private DataflowActivityRegistrationFactory dataflowActivityRegistrationFactory;
    private ProcessFlowConfigurationManager processFlowConfigurationManager;
    private ProcessFlowRuntimePublisher processFlowRuntimePublisher;


    public void setDataflowActivityRegistrationFactory(DataflowActivityRegistrationFactory dataflowActivityRegistrationFactory) {
        this.dataflowActivityRegistrationFactory = dataflowActivityRegistrationFactory;
    }

    public void setProcessFlowConfigurationManager(ProcessFlowConfigurationManager processFlowConfigurationManager) {
        this.processFlowConfigurationManager = processFlowConfigurationManager;
    }

    public void setProcessFlowRuntimePublisher(ProcessFlowRuntimePublisher processFlowRuntimePublisher) {
        this.processFlowRuntimePublisher = processFlowRuntimePublisher;
    }


    @Override
    public boolean accepts(DataflowVersionDefinition dataflowVersionDefinition) {
        // Returns true only for definitions of DataflowType.Job; every other dataflow type is
        // rejected.
        return dataflowVersionDefinition.getType() == DataflowType.Job;
    }

    @Override
    public void register(DataflowVersionDefinition dataflowVersionDefinition, boolean updated) throws DataflowConfigurationException {
        logger.debug("Register dataflow job: {}", dataflowVersionDefinition.getName());
        try {
            ActivityMetadata existingActivity = processFlowConfigurationManager.getActivity(dataflowVersionDefinition.getName(), TYPE);
            // A prior activity under the same name is removed first so the register call below
            // installs fresh metadata in its place; when updated is false the same name is being
            // registered again, which is logged as a warning but still replaced.
            if (existingActivity != null) {
                if (!updated) {
                    logger.warn("Attempting to create new registration for activity that already exists: {}", existingActivity.getName());
                }
                // Passes false in the position where unregister below forwards its deleted flag,
                // since this activity is being replaced rather than removed.
                processFlowConfigurationManager.unregister(existingActivity, false);
            }

            ActivityMetadata newActivity = dataflowActivityRegistrationFactory.createActivityMetadata(dataflowVersionDefinition);
            processFlowConfigurationManager.register(newActivity, updated);
            // Runs only after the configuration register succeeds; an exception from any earlier
            // step skips runtime publishing.
            processFlowRuntimePublisher.register(dataflowVersionDefinition);
        }
        catch (ProcessFlowConfigurationException e) {
            // Process-flow configuration failures are rethrown wrapped, so callers of register see
            // only DataflowConfigurationException.
            throw new DataflowConfigurationException(e);
        }
    }

    @Override
    public void unregister(DataflowVersionDefinition dataflowVersionDefinition, boolean deleted) {
        logger.debug("Unregister dataflow job: {}", dataflowVersionDefinition.getName());
        ActivityMetadata activity = processFlowConfigurationManager.getActivity(dataflowVersionDefinition.getName(), TYPE);
        // When no activity is stored, metadata is built from the definition so the configuration
        // manager still receives an object to unregister and the runtime removal below still runs.
        if (activity == null) {
            activity = dataflowActivityRegistrationFactory.createActivityMetadata(dataflowVersionDefinition);
        }

        processFlowConfigurationManager.unregister(activity, deleted);
        // Removal goes by dataflow name and TYPE, the same key used for the configuration lookup
        // above.
        processFlowRuntimePublisher.unregister(dataflowVersionDefinition.getName(), TYPE);
    }


}
