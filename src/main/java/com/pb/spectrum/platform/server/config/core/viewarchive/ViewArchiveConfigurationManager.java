package com.pb.spectrum.platform.server.config.core.viewarchive;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.viewarchive.ViewArchiveConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.viewarchive.ViewArchiveRegistration;

/**
 * Adds the write side of registration to the read-only provider; registrations are kept per
 * archive name and per server id.
 */
public interface ViewArchiveConfigurationManager extends ViewArchiveConfigurationProvider {

    /**
     * Registers a Server View Archive
     * 
     * @param viewArchive The View Archive that has been registered.
     */
    void register(ViewArchiveRegistration viewArchive);

    /**
     * De-Registers a Server View Archive
     * 
     * @param viewArchive The View Archive that has been de-registered.
     */
    void unregister(ViewArchiveRegistration viewArchive);

    /**
     * De-Registers all View Archives of a server
     * 
     * @param serverDefinition The Definition of the server that has been de-registered.
     */
    void unregisterAll(ServerDefinition serverDefinition);

}
