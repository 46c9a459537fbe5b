/*
 * Mirrors the car view resources a remote server lists into the local WebViewConfigurationManager.
 * Adding fetches the set through a WebViewConfigurationProvider service created from the entry,
 * stamps each resource's location with the server name and registers the set. Removal unregisters
 * by that location, so this class keeps no state between calls. An update removes the current
 * entry's resources, then adds those of the new entry.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.view;

import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.webview.CarViewResource;
import com.pb.spectrum.platform.server.config.api.webview.WebViewConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.webview.WebViewConfigurationManager;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServerViewProcessor implements RemoteServerProcessor {
    private static final Logger logger = LoggerFactory.getLogger(RemoteServerViewProcessor.class);

    private WebViewConfigurationManager webViewConfigurationManager;

    public void setWebViewConfigurationManager(WebViewConfigurationManager webViewConfigurationManager) {
        this.webViewConfigurationManager = webViewConfigurationManager;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) {
        logger.debug("Adding {}", entry.getRemoteServer().getName());
        WebViewConfigurationProvider remoteWebViewConfigurationProvider = entry.createService(WebViewConfigurationProvider.class);
        Set<CarViewResource> resources = remoteWebViewConfigurationProvider.listCarViewResources();
        // Mirrored under the remote server's name, which removal unregisters them by.
        resources.forEach(resource -> resource.setLocation(entry.getRemoteServer().getName()));
        webViewConfigurationManager.registerCarViewResources(resources);
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) {
        processRemoveEntry(currentEntry);
        processAddEntry(newEntry);
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) {
        logger.debug("Removing {}", entry.getRemoteServer().getName());
        // Makes no call through the entry's services; the server name stamped as location at add
        // time is the only key used to find what to drop.
        webViewConfigurationManager.unregisterCarViewResourcesByLocation(entry.getRemoteServer().getName());
    }
}
