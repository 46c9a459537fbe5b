/*
 * Mirrors the view archive registrations a remote server reports into the local
 * ViewArchiveConfigurationManager, each tagged with that server. Adding pulls the registrations
 * through a ViewArchiveConfigurationProvider service created from the entry and registers a
 * server-tagged copy of each. Removal drops everything the manager holds for the server in one
 * call. An update removes the current entry before adding the new one, so the old server's
 * archives are unregistered before the new ones are registered.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.viewarchive;

import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.viewarchive.ViewArchiveConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.viewarchive.ViewArchiveRegistration;
import com.pb.spectrum.platform.server.config.core.viewarchive.ViewArchiveConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServerViewArchiveProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerViewArchiveProcessor.class);

    private ViewArchiveConfigurationManager viewArchiveConfigManager;

    /**
     * @param configManager
     *            the configManager to set
     */
    public void setViewArchiveConfigurationManager(ViewArchiveConfigurationManager configManager) {
        this.viewArchiveConfigManager = configManager;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Adding {}", entry.getRemoteServer().getName());
        ViewArchiveConfigurationProvider remoteConfigProvider = entry.createService(ViewArchiveConfigurationProvider.class);
        for (ViewArchiveRegistration registration : remoteConfigProvider.getRegisteredViewArchives()) {
            // The server is set on a new registration built from the returned one, not on the
            // object the provider returned.
            ViewArchiveRegistration copy = new ViewArchiveRegistration(registration);
            copy.setServer(entry.getRemoteServer());
            viewArchiveConfigManager.register(copy);
        }
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException {
        processRemoveEntry(currentEntry);
        processAddEntry(newEntry);
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Removing {}", entry.getRemoteServer().getName());
        // Needs no remote call: the server object alone selects what to unregister, matching the
        // server set on each copy at add time.
        viewArchiveConfigManager.unregisterAll(entry.getRemoteServer());
    }

}
