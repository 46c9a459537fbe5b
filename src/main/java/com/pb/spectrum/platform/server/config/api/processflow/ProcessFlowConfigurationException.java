/*
 * Lets process flow code signal failures as the shared flow configuration exception, with three
 * constructors passing a message, a cause, or both straight to FlowConfigurationException.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.platform.server.config.api.dataflow.FlowConfigurationException;

/**
 * A process flow could not be read, stored or exposed as asked.
 */
public class ProcessFlowConfigurationException extends FlowConfigurationException {

    /**
     * A fixed value keeps serialized exceptions readable as long as the class's serialized form
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    public ProcessFlowConfigurationException(String message) {
        super(message);
    }

    public ProcessFlowConfigurationException(Throwable cause) {
        super(cause);
    }

    public ProcessFlowConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
