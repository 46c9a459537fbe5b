package com.pb.spectrum.platform.server.config.core.sort;

import com.g1.dcg.stage.sort.SortException;
import com.pb.spectrum.platform.server.config.api.sort.SortConfiguration;
import com.pb.spectrum.platform.server.config.api.sort.SortConfigurationProvider;

/**
 * Gives access to the system-wide sort settings, writes to them, and exposes the bounds used to
 * clamp the cache sizes.
 */
public interface SortConfigurationManager extends SortConfigurationProvider {
    
    /**
     * ACL type name; it must match the literal used in the PreAuthorize expressions of the
     * implementation.
     */
    public static final String SORT_CONFIG_ACL_TYPE = "Platform.System Sort Configuration";
    
    /**
     * Get the current system sort configuration.
     * 
     * @return the current configuration
     */
    SortConfiguration getSystemSortConfiguration();
       
       

    /**
     * Set the system's configuration
     * @param sortConfiguration
     * @throws SortException 
     */
    void setSystemSortConfiguration(SortConfiguration sortConfiguration) throws SortException;
    
    /**
     * Get the system sort bounds for internal and external cache request
     * @return bounds
     */
    SortConfigurationBounds getSystemSortConfigurationBounds();

}
