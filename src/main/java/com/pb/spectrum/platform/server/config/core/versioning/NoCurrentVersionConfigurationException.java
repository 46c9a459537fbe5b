/*
 * A VersionConfigurationException subtype that adds no state; its three constructors pass a
 * message, a cause, or both unchanged to the parent, so callers can catch it separately.
 */
package com.pb.spectrum.platform.server.config.core.versioning;

public class NoCurrentVersionConfigurationException extends VersionConfigurationException {
    public NoCurrentVersionConfigurationException(String message) {
        super(message);
    }

    public NoCurrentVersionConfigurationException(Throwable cause) {
        super(cause);
    }

    public NoCurrentVersionConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
