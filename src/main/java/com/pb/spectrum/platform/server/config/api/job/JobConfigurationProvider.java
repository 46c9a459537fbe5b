package com.pb.spectrum.platform.server.config.api.job;

/**
 * The settings jobs run with: how many malformed records a job accepts before it stops, and how
 * many records a preview reads.
 */
public interface JobConfigurationProvider {

    /**
     * @return the number of malformed records after which a job stops; -1 for no limit
     */
    long getMaximumMalformedRecords();

    /**
     * An int, unlike the long malformed-record limit; no value is given here as meaning no limit.
     */
    int getMaximumPreviewRecords();
}
