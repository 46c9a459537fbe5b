package com.pb.spectrum.platform.server.config.api.task;

import java.util.Date;

/**
 * The scheduled tasks of the server.
 */
public interface TaskConfigurationProvider {

    /**
     * Records that the task with the id ran at the given time.
     */
    void taskExecuted(String id, Date lastRun);
}
