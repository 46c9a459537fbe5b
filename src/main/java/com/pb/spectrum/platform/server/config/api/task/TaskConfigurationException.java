package com.pb.spectrum.platform.server.config.api.task;

/**
 * A scheduled task could not be read or changed as asked.
 */
public class TaskConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is taken; there is no constructor for a cause.
     */
    public TaskConfigurationException(String message) {
        super(message);
    }
}
