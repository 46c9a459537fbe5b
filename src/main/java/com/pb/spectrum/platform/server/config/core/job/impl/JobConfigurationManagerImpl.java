/*
 * Holds two job-wide settings, the maximum malformed records tolerated before a job ends and the
 * maximum records read during a preview, and lists the ids of exposed dataflows whose type is Job.
 * Spring JMX annotations expose the settings as managed attributes. Spring Security annotations
 * gate both setters behind a default-permission check on the job-configuration ACL type and filter
 * the job list by per-dataflow read permission. start registers ACL types through the ACL manager,
 * so that manager must be injected before start runs, and the exposure manager must be set before
 * listExposedJobs is called.
 */
package com.pb.spectrum.platform.server.config.core.job.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.exposure.ExposureConfigurationManager;
import com.pb.spectrum.platform.server.config.core.job.JobConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Access and configuration to Job configuration
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=JobConfigurationManager",
                 description = "Job Configuration Manager")
@PersistentManager(persistName = "jobManager")
public class JobConfigurationManagerImpl implements JobConfigurationManager {

    private static final String OBJECT_TYPE = "JobConfiguration";
    private static final String DATAFLOW_ACL_TYPE = "Platform.Dataflow";

    private static final int DEFAULT_MAX_MALFORMED_RECORDS = 1;
    private static final int DEFAULT_MAX_PREVIEW_RECORDS = 50;
    /**
     * Lowest value setMaximumMalformedRecords accepts; anything smaller is rejected.
     */
    private static final int UNLIMITED_MALFORMED_RECORDS = -1;

    public static final String TYPE = "type";

    /**
     * Start at 1 and 50 respectively; within this class only the setters change them.
     */
    @PersistentAttribute private long maximumMalformedRecords = DEFAULT_MAX_MALFORMED_RECORDS;
    @PersistentAttribute private int maximumPreviewRecords = DEFAULT_MAX_PREVIEW_RECORDS;

    private ExposureConfigurationManager exposureConfigurationManager;
    private AclConfigurationManager aclConfigurationManager;

    public void setExposureConfigurationManager(ExposureConfigurationManager exposureConfigurationManager) {
        this.exposureConfigurationManager = exposureConfigurationManager;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }


    @SystemMethod
    public void start() {
        // Registers the job-configuration type that the setters' @PreAuthorize expressions name,
        // followed by the Platform.Job type.
        aclConfigurationManager.registerType(JOB_CONFIG_ACL_TYPE, 2, true);
        aclConfigurationManager.registerType("Platform.Job", 32, true);
    }

    @ManagedAttribute(description = "Get the default maximum number of malformed records before job termination",
                      defaultValue = "1",
                      persistPolicy = "OnUpdate")
    public long getMaximumMalformedRecords() {
        return maximumMalformedRecords;
    }

    @Override
    @ManagedAttribute(description = "Set the default maximum number of malformed records before job termination")
    @PreAuthorize("hasDefaultPermission('" + JOB_CONFIG_ACL_TYPE + "', 'WRITE')")
    @Audit(module = "Platform",
           level = AuditLogger.Level.INFO,
           event = "Update",
           exceptionConvertsToError = true,
           objectId = "Job Options",
           objectType = OBJECT_TYPE,
           tags = { "Configuration" })
    public void setMaximumMalformedRecords(long maximumMalformedRecords) {
        // Accepts -1 and every value above it: for example, -2 throws IllegalArgumentException,
        // while -1, 0 and 500 are stored.
        if (maximumMalformedRecords < UNLIMITED_MALFORMED_RECORDS)
            throw new IllegalArgumentException("Invalid maximum malformed records value: " + maximumMalformedRecords);

        this.maximumMalformedRecords = maximumMalformedRecords;
    }

    @ManagedAttribute(description = "Get the maximum number of records read during a preview",
                      defaultValue = "50",
                      persistPolicy = "OnUpdate")
    public int getMaximumPreviewRecords() {
        return maximumPreviewRecords;
    }

    @ManagedAttribute(description = "Set the maximum number of records read during a preview")
    @PreAuthorize("hasDefaultPermission('" + JOB_CONFIG_ACL_TYPE + "', 'WRITE')")
    public void setMaximumPreviewRecords(int maximumPreviewRecords) {
        // Stored as given, with no range check.
        this.maximumPreviewRecords = maximumPreviewRecords;
    }

    @PostFilter("hasPermission(filterObject, '" + DATAFLOW_ACL_TYPE + "', 'READ')")
    @Override
    public List<String> listExposedJobs() throws DataflowConfigurationException {
        List<String> jobIds = new ArrayList<String>();
        try {
            // Fetches every exposed dataflow version, then casts each to DataflowVersionDefinition
            // to read its type, so every Version returned here is expected to be of that class.
            Collection<Version> dfList = exposureConfigurationManager.listExposedEntities(EntityType.Dataflow);
            jobIds = dfList.stream().filter(v -> ((DataflowVersionDefinition)v).getType().equals(DataflowType.Job))
                                    .map(v -> v.getEntityId())
                                    .collect(Collectors.toList());
            return jobIds;
        }
        catch (ExposureConfigurationException e) {
            // Wraps the exposure failure, so this method throws only
            // DataflowConfigurationException even though the interface also declares
            // ExposureConfigurationException.
            throw new DataflowConfigurationException(e);
        }
    }

}
