// Stand-in for the platform's RemoteServerSupport: keeps an entry for each remote server it is told
// of, by server id, replacing it when the server is updated or refreshed and dropping it when the
// server is removed. Talking to the remote servers is not rebuilt.
package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteServerSupport {

    private final Map<String, RemoteServerEntry> entries = new ConcurrentHashMap<>();

    /** @throws SpectrumException if the server has no id to keep its entry under */
    public void remoteServerAdded(RemoteServer remoteServer) throws SpectrumException {
        if (remoteServer.getId() == null) {
            throw new SpectrumException("Remote server " + remoteServer.getName() + " has no id");
        }
        entries.put(remoteServer.getId(), new RemoteServerEntry(remoteServer));
    }

    public void remoteServerUpdated(RemoteServer existingRemoteServer, RemoteServer updatedRemoteServer) throws SpectrumException {
        entries.remove(existingRemoteServer.getId());
        remoteServerAdded(updatedRemoteServer);
    }

    public void remoteServerRemoved(RemoteServer remoteServer) {
        entries.remove(remoteServer.getId());
    }

    public void remoteServerRefreshed(RemoteServer remoteServer) throws SpectrumException {
        remoteServerAdded(remoteServer);
    }

    /** The entry of the server, or null if it is not known. */
    public RemoteServerEntry getEntry(ServerDefinition server) {
        return entries.get(server.getId());
    }
}
