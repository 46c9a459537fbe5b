package com.pb.spectrum.platform.server.config.api.resource;

import com.pb.spectrum.platform.server.common.remote.RemoteServer;

import java.util.Collection;

/**
 * Read access to the product resources configured on this server, and the resources of the
 * remote servers it knows of.
 */
public interface ProductResourceConfigurationProvider {

    /**
     * The resources of every product module that the current user may use.
     *
     * @throws ProductResourceConfigurationException if the resources cannot be read
     */
    Collection<ProductResourceConfiguration> listProductResourceConfigurations()
            throws ProductResourceConfigurationException;

    /**
     * The resources of one product module, on this server and the remote servers, by name and
     * server.
     *
     * @throws ProductResourceConfigurationException if the resources cannot be read
     */
    Collection<ProductResourceDescriptor> listProductResourceDescriptors(String product, String module)
            throws ProductResourceConfigurationException;

    /** Replaces the resources known of a remote server with the given ones. */
    void updateRemoteProductResources(Collection<ProductResourceConfiguration> resourceConfigurations,
            RemoteServer remoteServer);

    /** Forgets the resources of a remote server. */
    void removeRemoteProductResources(RemoteServer remoteServer);
}
