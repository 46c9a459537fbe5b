package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A dataflow could not be read, stored, exposed or registered as asked.
 */
public class DataflowConfigurationException extends FlowConfigurationException {

    private static final long serialVersionUID = 1L;

    public DataflowConfigurationException(String message) {
        super(message);
    }

    /**
     * Wraps the failure as it is; use the two-argument form to add the dataflow's context.
     */
    public DataflowConfigurationException(Throwable cause) {
        super(cause);
    }

    public DataflowConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
