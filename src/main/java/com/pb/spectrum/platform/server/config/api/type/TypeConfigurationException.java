package com.pb.spectrum.platform.server.config.api.type;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

/**
 * A field type could not be registered as asked, for instance because the class it names cannot
 * be loaded.
 */
public class TypeConfigurationException extends SpectrumException {

    private static final long serialVersionUID = 1L;

    /**
     * Each constructor passes its arguments straight to SpectrumException; nothing is added or
     * checked here.
     */
    public TypeConfigurationException(String message) {
        super(message);
    }

    public TypeConfigurationException(Throwable cause) {
        super(cause);
    }

    public TypeConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
