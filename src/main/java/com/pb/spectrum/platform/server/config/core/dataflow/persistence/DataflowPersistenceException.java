package com.pb.spectrum.platform.server.config.core.dataflow.persistence;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

/**
 * The store refused a dataflow change, such as a second dataflow with a taken name or removing a
 * version still in use. Unchecked, like the other persistence failures.
 */
public class DataflowPersistenceException extends SpectrumRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is taken, so no underlying exception is chained as the cause.
     */
    public DataflowPersistenceException(String message) {
        super(message);
    }
}
