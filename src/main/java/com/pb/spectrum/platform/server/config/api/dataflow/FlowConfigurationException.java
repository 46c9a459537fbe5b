package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A flow of any kind could not be read, stored, exposed or registered as asked.
 */
public class FlowConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FlowConfigurationException(String message) {
        super(message);
    }

    public FlowConfigurationException(Throwable cause) {
        super(cause);
    }

    public FlowConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
