package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

/**
 * A flow of any kind could not be read, stored, exposed or registered as asked.
 */
public class FlowConfigurationException extends SpectrumException {

    private static final long serialVersionUID = 1L;

    /**
     * Each constructor passes its message and cause to SpectrumException as given.
     */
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
