package com.pb.spectrum.platform.server.config.api.resource;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

/**
 * A product resource could not be found, created, changed or removed as asked, or its product or
 * module is not registered.
 */
public class ProductResourceConfigurationException extends SpectrumException {

    private static final long serialVersionUID = 1L;

    public ProductResourceConfigurationException(String message) {
        super(message);
    }

    public ProductResourceConfigurationException(Throwable cause) {
        super(cause);
    }

    /** Takes the cause first, then the message. */
    public ProductResourceConfigurationException(Throwable cause, String message) {
        // The Throwable, String order means a call written in the message-then-cause order will
        // not compile here.
        super(message, cause);
    }
}
