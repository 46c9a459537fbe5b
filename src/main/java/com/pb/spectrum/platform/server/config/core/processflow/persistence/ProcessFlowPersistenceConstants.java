/*
 * Shared string constants for process-flow persistence: three labels plus six property or
 * relationship names, added to those inherited from PersistenceConstants.
 */
package com.pb.spectrum.platform.server.config.core.processflow.persistence;

import com.pb.spectrum.platform.server.config.core.PersistenceConstants;

public interface ProcessFlowPersistenceConstants extends PersistenceConstants {

    /**
     * Each label starts with platform_. PROCESS_FLOW_ACTIVITY_LABEL is the same string that
     * JobActivityDataSourceManager and the job activity persister's transitions use.
     */
    public static final String ACTIVITY_LABEL = "platform_Activity";
    public static final String PROCESS_FLOW_VERSION_LABEL = "platform_ProcessFlowVersion";
    public static final String PROCESS_FLOW_ACTIVITY_LABEL = "platform_ProcessFlowActivity";

    public static final String ACTIVITY = "activity";
    public static final String ACTIVITY_TYPE = "activityType";
    public static final String ACTIVITY_TYPE_DATAFLOW = "activityTypeDataflow";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ACTIVITY_DATAFLOW = "activityDataflow";
    public static final String DATAFLOW_ACTIVITY = "dataflowActivity";
}
