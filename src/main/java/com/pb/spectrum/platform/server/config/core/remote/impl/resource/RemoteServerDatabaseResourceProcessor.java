/*
 * Copies the product resource configurations a remote server lists into the local product resource
 * configuration manager under that server, and drops them by server on removal. No state is kept
 * here; the manager holds what belongs to each server. All three methods are synchronized on the
 * processor, so add, update and remove calls on one instance never interleave; update re-enters
 * the lock through processAddEntry.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.resource;

import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.resource.ProductResourceConfigurationManager;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServerDatabaseResourceProcessor implements RemoteServerProcessor {


    private static final Logger logger = LoggerFactory.getLogger(RemoteServerDatabaseResourceProcessor.class);

    private ProductResourceConfigurationManager productResourceConfigurationManager;

    public void setProductResourceConfigurationManager(ProductResourceConfigurationManager productResourceConfigurationManager) {
        this.productResourceConfigurationManager = productResourceConfigurationManager;
    }
    @Override
    public synchronized void processAddEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Adding {}", entry.getRemoteServer().getName());

        ProductResourceConfigurationProvider remoteResourceProvider = entry.createService(ProductResourceConfigurationProvider.class);
        Collection<ProductResourceConfiguration> resourceConfigurations = remoteResourceProvider.listProductResourceConfigurations();
        // The whole listed collection is handed over in one call together with the remote server
        // it came from.
        productResourceConfigurationManager.updateRemoteProductResources(resourceConfigurations, entry.getRemoteServer());
    }

    @Override
    public synchronized void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException {
        // since resources are unique by module/product pair, just need to add the resources and it will replace
        // prior entries.
        processAddEntry(newEntry);
    }

    @Override
    public synchronized void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Removing {}", entry.getRemoteServer().getName());
        // Removal goes by server alone and makes no call to the remote server.
        productResourceConfigurationManager.removeRemoteProductResources(entry.getRemoteServer());
    }
}
