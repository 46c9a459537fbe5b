package com.pb.spectrum.platform.server.config.api.expiration;

/**
 * Expirations of licensed components.
 */
public interface ExpirationConfigurationProvider {

    /**
     * Checks the expirations as the system user.
     */
    void checkExpirationAsSystem() throws ExpirationConfigurationException;
}
