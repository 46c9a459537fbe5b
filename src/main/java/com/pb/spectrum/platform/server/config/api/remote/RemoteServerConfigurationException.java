package com.pb.spectrum.platform.server.config.api.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

/**
 * A remote server could not be found, reached or configured as asked.
 */
public class RemoteServerConfigurationException extends SpectrumException {

    private static final long serialVersionUID = 1L;

    public RemoteServerConfigurationException(String message) {
        super(message);
    }

    public RemoteServerConfigurationException(Throwable cause) {
        super(cause);
    }

    /**
     * Takes the message first and the cause second; ProductResourceConfigurationException takes
     * them the other way round.
     */
    public RemoteServerConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
