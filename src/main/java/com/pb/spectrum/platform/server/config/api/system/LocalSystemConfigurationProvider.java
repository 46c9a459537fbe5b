package com.pb.spectrum.platform.server.config.api.system;

import java.util.List;

/**
 * The root directories of the server's file system.
 */
public interface LocalSystemConfigurationProvider {

    /**
     * A failure to read the root directories is reported through the checked exception.
     */
    List<RootDirectory> getLocalSystemRootDirectories() throws LocalSystemConfigurationException;

    /**
     * @return whether browsing is kept within the root directories
     */
    boolean isMountsEnabled();
}
