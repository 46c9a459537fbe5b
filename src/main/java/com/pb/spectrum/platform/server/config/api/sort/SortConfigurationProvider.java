package com.pb.spectrum.platform.server.config.api.sort;

/**
 * The sort settings of the server.
 */
public interface SortConfigurationProvider {

    /**
     * @return the settings, with the cache sizes kept within their bounds
     */
    SortConfiguration getSystemSortConfiguration();
}
