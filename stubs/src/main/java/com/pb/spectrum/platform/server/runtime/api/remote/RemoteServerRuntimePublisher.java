// Stand-in for the platform's RemoteServerRuntimePublisher: hands remote server changes to the
// runtime, which is not rebuilt, so it keeps the servers published to it by id.
package com.pb.spectrum.platform.server.runtime.api.remote;

import com.pb.spectrum.platform.server.common.remote.RemoteServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteServerRuntimePublisher {

    private final Map<String, RemoteServer> servers = new ConcurrentHashMap<>();

    public void remoteServerAdded(RemoteServer remoteServer) {
        servers.put(remoteServer.getId(), remoteServer);
    }

    public void remoteServerUpdated(RemoteServer existingRemoteServer, RemoteServer updatedRemoteServer) {
        servers.remove(existingRemoteServer.getId());
        servers.put(updatedRemoteServer.getId(), updatedRemoteServer);
    }

    public void remoteServerRemoved(RemoteServer remoteServer) {
        servers.remove(remoteServer.getId());
    }

    public void remoteServerRefreshed(RemoteServer remoteServer) {
        servers.put(remoteServer.getId(), remoteServer);
    }
}
