package com.pb.spectrum.platform.server.config.core.metadata;

import org.springframework.beans.BeansException;

/**
 * Being a BeansException, this can be thrown from Spring bean setup without a checked declaration.
 */
public class MetadataPersisterRegistrationException extends BeansException {
    /**
     * Create metadata persister registration exception
     * @param msg Error message
     * @param cause Error cause
     */
    public MetadataPersisterRegistrationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
