package com.pb.spectrum.platform.server.config.core.metadata.graph;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

/**
 * Represents an exception in the interaction with the metadata manager.
 */
public class MetadataManagerException extends SpectrumRuntimeException {

    /**
     * Wraps a failure from the metadata layer as an unchecked exception so callers need not
     * declare it.
     */
    public MetadataManagerException(String message) {
        super(message);
    }

    public MetadataManagerException(Throwable cause) {
        super(cause);
    }

}
