package com.pb.spectrum.platform.server.config.api.license;

/**
 * The licences of the server.
 */
public interface LicenseConfigurationProvider {

    /**
     * @return the licence in force
     */
    License getLicense() throws LicenseConfigurationException;

    /**
     * Brings the licence configuration up to date.
     */
    void updateConfiguration();
}
