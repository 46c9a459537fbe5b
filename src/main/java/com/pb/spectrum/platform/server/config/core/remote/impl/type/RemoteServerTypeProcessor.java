/*
 * Mirrors the type configurations a remote server publishes into the local
 * TypeConfigurationManager, tied to that server. Adding obtains a TypeConfigurationListProvider
 * from the entry, registers each configuration against the server and records the collection under
 * the server name. Removal unregisters what was recorded. An update is a removal then an add, and
 * all three handlers synchronize on the instance, so calls to them on one processor run one at a
 * time.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.type;

import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.type.TypeConfiguration;
import com.pb.spectrum.platform.server.config.api.type.TypeConfigurationListProvider;
import com.pb.spectrum.platform.server.config.core.type.TypeConfigurationManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServerTypeProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerTypeProcessor.class);

    private TypeConfigurationManager typeConfigurationManager;

    /**
     * Server name to the collection registered for it, so removal unregisters exactly what was
     * added even if the remote side would now report a different list.
     */
    private final Map<String, Collection<TypeConfiguration>> registeredTypes = new ConcurrentHashMap<String, Collection<TypeConfiguration>>();

    /**
     * @param typeConfigurationManager
     *            the typeConfigurationManager to set
     */
    public void setTypeConfigurationManager(TypeConfigurationManager typeConfigurationManager) {
        this.typeConfigurationManager = typeConfigurationManager;
    }

    public synchronized void processAddEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Adding {}", entry.getRemoteServer().getName());
        TypeConfigurationListProvider configProvider = entry.createService(TypeConfigurationListProvider.class);
        Collection<TypeConfiguration> configs = configProvider.getTypeConfigurations();
        for (TypeConfiguration config : configs) {
            typeConfigurationManager.register(config, entry.getRemoteServer());
        }
        // Recorded only after every register call has returned; if one throws partway, nothing is
        // recorded and a later removal falls back to asking the remote provider.
        registeredTypes.put(entry.getRemoteServer().getName(), configs);
    }

    public synchronized void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException {
        processRemoveEntry(currentEntry);
        processAddEntry(newEntry);
    }

    /**
     * Removal unregisters the types registered earlier for this server, keyed by name and server;
     * the remote server is only asked when nothing was recorded for it.
     */
    public synchronized void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Removing {}", entry.getRemoteServer().getName());
        // Removing also clears the record, so a second removal for the same name goes back to the
        // remote provider for its list.
        Collection<TypeConfiguration> configs = registeredTypes.remove(entry.getRemoteServer().getName());
        if (configs == null) {
            configs = entry.createService(TypeConfigurationListProvider.class).getTypeConfigurations();
        }
        for (TypeConfiguration config : configs) {
            typeConfigurationManager.unregister(config.getName(), entry.getRemoteServer());
        }
    }
}
