// Stand-in for the platform's RemoteServerSupport: keeps an entry for each remote server it is told
// of, by server id, and has every registered processor mirror the server on add, update, remove and
// refresh.
package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteServerSupport {

    private final Map<String, RemoteServerEntry> entries = new ConcurrentHashMap<>();
    private List<RemoteServerProcessor> processors = List.of();

    public void setProcessors(List<RemoteServerProcessor> processors) {
        this.processors = processors;
    }

    /** @throws SpectrumException if the server has no id to keep its entry under, or a processor fails */
    public void remoteServerAdded(RemoteServer remoteServer) throws SpectrumException {
        if (remoteServer.getId() == null) {
            throw new SpectrumException("Remote server " + remoteServer.getName() + " has no id");
        }
        RemoteServerEntry entry = new RemoteServerEntry(remoteServer);
        for (RemoteServerProcessor processor : processors) {
            processor.processAddEntry(entry);
        }
        entries.put(remoteServer.getId(), entry);
    }

    public void remoteServerUpdated(RemoteServer existingRemoteServer, RemoteServer updatedRemoteServer) throws SpectrumException {
        RemoteServerEntry current = entries.getOrDefault(existingRemoteServer.getId(), new RemoteServerEntry(existingRemoteServer));
        RemoteServerEntry updated = new RemoteServerEntry(updatedRemoteServer);
        for (RemoteServerProcessor processor : processors) {
            processor.processUpdateEntry(current, updated);
        }
        entries.remove(existingRemoteServer.getId());
        entries.put(updatedRemoteServer.getId(), updated);
    }

    /** A processor that refuses keeps the server's entry. */
    public void remoteServerRemoved(RemoteServer remoteServer) throws SpectrumException {
        RemoteServerEntry entry = entries.getOrDefault(remoteServer.getId(), new RemoteServerEntry(remoteServer));
        for (RemoteServerProcessor processor : processors) {
            processor.processRemoveEntry(entry);
        }
        entries.remove(remoteServer.getId());
    }

    public void remoteServerRefreshed(RemoteServer remoteServer) throws SpectrumException {
        remoteServerUpdated(remoteServer, remoteServer);
    }

    /** The entry of the server, or null if it is not known. */
    public RemoteServerEntry getEntry(ServerDefinition server) {
        return entries.get(server.getId());
    }
}
