/*
 * Annotated as the metadata persister for ProcessFlowActivityInfo under the job activity entity
 * name. The annotation lists two graph transitions: activity to file item, and file item to
 * resource connection. The class has no logic of its own: persist and remove hand the activity
 * straight to JobActivityDataSourceManager, which must be injected through the setter first.
 */
package com.pb.spectrum.platform.server.config.core.processflow.persistence.persister;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataTransition;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.persister.model.JobActivityDataSourceManager;

/**
 * Persists job activity data source metadata.
 */
@EntityMetadataPersister(
        entityClass = ProcessFlowActivityInfo.class,
        entityName = JobActivityMetadataPersister.TYPE,
        transitions = {
                @MetadataTransition(transition = "platform_ProcessFlowActivity-[fromActivityFileItem]->platform_ActivityFileItem"),
                @MetadataTransition(transition = "platform_ResourceConnection<-[dataSourceConnection]-platform_ActivityFileItem"),
        }
)
class JobActivityMetadataPersister implements MetadataPersister<ProcessFlowActivityInfo> {
    /**
     * Entity ID.
     */
    public static final String TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";

    // Set only by the setter. If it is still null, persist and remove throw a NullPointerException
    // when they dereference it.
    private JobActivityDataSourceManager jobActivityDataSourceManager;

    public void setJobActivityDataSourceManager(JobActivityDataSourceManager jobActivityDataSourceManager) {
        this.jobActivityDataSourceManager = jobActivityDataSourceManager;
    }

    // Does nothing here. The manager has its own start method, which registers the file item
    // entity.
    public void start() {}

    @Override
    public void persist(ProcessFlowActivityInfo config) {
        this.jobActivityDataSourceManager.persist(config);
    }

    @Override
    public void remove(ProcessFlowActivityInfo config) {
        this.jobActivityDataSourceManager.remove(config);
    }
}
