package com.pb.spectrum.platform.server.config.core.viewarchive.impl;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.viewarchive.LocalViewArchiveRegistration;
import com.pb.spectrum.platform.server.config.api.viewarchive.ViewArchiveRegistration;
import com.pb.spectrum.platform.server.config.core.viewarchive.ViewArchiveConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * View Archive Configuration Manager Implementation
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ViewArchiveConfigurationManager", description = "View Archive Configuration Manager")
public class ViewArchiveConfigurationManagerImpl implements ViewArchiveConfigurationManager {

    /**
     * Outer key is archive name, inner key is server id. Inner maps are plain HashMaps, so they
     * stay consistent only under the instance lock.
     */
    private Map<String, Map<String, ViewArchiveRegistration>> registeredViewArchives = Collections.synchronizedMap(new HashMap<String, Map<String, ViewArchiveRegistration>>());

    /**
     * Registers a Server View Archive
     * 
     * @param viewArchive The View Archive that has been registered.
     */
    @Override
    public synchronized void register(ViewArchiveRegistration viewArchive) {

        if (viewArchive != null) {
            Map<String, ViewArchiveRegistration> existingViewArchives = registeredViewArchives.get(viewArchive.getName());

            if (existingViewArchives == null) {
                existingViewArchives = new HashMap<String, ViewArchiveRegistration>();
                registeredViewArchives.put(viewArchive.getName(), existingViewArchives);
            }

            // A second registration from the same server under the same name replaces the first.
            existingViewArchives.put(viewArchive.getServer().getId(), viewArchive);
        }
    }

    /**
     * De-Registers a Server View Archive
     * 
     * @param viewArchive The View Archive that has been de-registered.
     */
    @Override
    public synchronized void unregister(ViewArchiveRegistration viewArchive) {

        if (viewArchive != null) {

            Map<String, ViewArchiveRegistration> existingViewArchive = registeredViewArchives.get(viewArchive.getName());

            if (existingViewArchive != null) {
                existingViewArchive.remove(viewArchive.getServer().getId());
            }

            // Removes the name once its last server is gone, so listing never sees an empty inner
            // map.
            if (existingViewArchive != null && existingViewArchive.size() == 0) {
                registeredViewArchives.remove(viewArchive.getName());
            }
        }

    }

    /**
     * We need to remove any registrations based on the serverDefinition provided
     * since we're removing the server.
     * 
     * @param serverDefinition The Definition of the server that has been de-registered.
     */
    @Override
    public synchronized void unregisterAll(ServerDefinition serverDefinition) {
        if (serverDefinition != null) {
            Collection<String> registrationsToRemove = new ArrayList<String>();

            // Synchronized like register and unregister, so no concurrent change can disturb
            // this loop. Keys are gathered first and removed afterwards because changing the outer
            // map while iterating its key set throws ConcurrentModificationException.
            for (String key : registeredViewArchives.keySet()) {
                Map<String, ViewArchiveRegistration> registrations = registeredViewArchives.get(key);
                ViewArchiveRegistration removedRegistration = registrations.remove(serverDefinition.getId());

                // Only names this server belonged to are dropped; names already empty for other
                // reasons stay.
                if (removedRegistration != null && registrations.size() == 0) {
                    registrationsToRemove.add(key);
                }
            }

            for (String key : registrationsToRemove) {
                registeredViewArchives.remove(key);
            }
        }
    }

    public ViewArchiveRegistration getViewArchive(String name, String serverId) {
        // Checked only when assertions are enabled; otherwise a null name simply returns null.
        assert name != null;
        assert serverId != null;

        Map<String, ViewArchiveRegistration> existingViewArchive = registeredViewArchives.get(name);

        return (existingViewArchive == null) ? null : existingViewArchive.get(serverId);
    }

    /**
     * Lists one registration per archive name, preferring a local registration.
     */
    @Override
    @ManagedAttribute(description = "Retrieve List of View Compatibility Archives")
    public synchronized List<ViewArchiveRegistration> getRegisteredViewArchives() {
        List<ViewArchiveRegistration> archiveList = new ArrayList<ViewArchiveRegistration>();

        // Iterates while holding the lock, so concurrent registration cannot break the loop.
        for (String key : registeredViewArchives.keySet()) {
            Map<String, ViewArchiveRegistration> registrations = registeredViewArchives.get(key);

            if (registrations != null && registrations.size() > 0) {
                boolean added = false;
                for (ViewArchiveRegistration registration : registrations.values()) {
                    if (registration instanceof LocalViewArchiveRegistration) {
                        archiveList.add(registration);
                        added = true;
                        break;
                    }
                }

                // With no local registration, an arbitrary remote one is chosen, since HashMap
                // order is unspecified.
                if (!added) {
                    archiveList.add(registrations.values().iterator().next());
                }
            }
        }

        return archiveList;
    }
}
