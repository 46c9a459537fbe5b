package com.pb.spectrum.platform.server.config.core.job;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.job.JobConfigurationProvider;

import java.util.List;

/**
 * Adds job-specific setters and queries to the read-only provider.
 */
public interface JobConfigurationManager extends JobConfigurationProvider {

    /**
     * ACL type guarding writes to job configuration; used in the impl's PreAuthorize expressions.
     */
    static final String JOB_CONFIG_ACL_TYPE = "Platform.System Job Configuration";

    void setMaximumMalformedRecords(long maximumMalformedRecords);

    /**
     * List all exposed dataflows with the Job Type of Job.
     *
     * @return  The list of dataflows which are Jobs
     * @throws DataflowConfigurationException
     * @throws ExposureConfigurationException
     */
    List<String> listExposedJobs() throws DataflowConfigurationException, ExposureConfigurationException;
}
