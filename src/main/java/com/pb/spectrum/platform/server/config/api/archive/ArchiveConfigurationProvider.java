package com.pb.spectrum.platform.server.config.api.archive;

/**
 * The archive and purge settings of transaction history.
 */
public interface ArchiveConfigurationProvider {

    /**
     * The current settings, as one immutable ArchiveConfiguration.
     */
    ArchiveConfiguration getArchiveConfiguration();
}
