package com.pb.spectrum.platform.server.config.api.stage;

/**
 * A stage could not be registered or configured as asked.
 */
public class StageConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public StageConfigurationException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString, as Throwable sets it.
     */
    public StageConfigurationException(Throwable cause) {
        super(cause);
    }

    public StageConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
