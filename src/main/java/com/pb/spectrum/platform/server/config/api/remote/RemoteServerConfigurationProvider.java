package com.pb.spectrum.platform.server.config.api.remote;

import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

/**
 * Read access to the servers this server knows: itself and the remote servers, by id.
 */
public interface RemoteServerConfigurationProvider {

    /**
     * @return this server's own definition
     */
    ServerDefinition getLocalServer();

    /**
     * @return the server with that id, this server included, or null when there is none
     */
    RemoteServer getRemoteServerById(String id);
}
