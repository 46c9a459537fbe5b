package com.pb.spectrum.platform.server.config.api.metadata;

import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;

import java.util.List;

/**
 * The platform's registry of metadata persisters. A persister is registered under the entity
 * class and entity name of its {@link com.pb.spectrum.api.metadata.EntityMetadataPersister}
 * annotation, together with the graph transitions that annotation declares.
 */
public interface PlatformMetadataConfigurationProvider extends MetadataPersisterProvider {

    /**
     * @return the persisters registered under the name, then those registered for every name
     *         ("*"); empty when there are none
     */
    @Override
    <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> entityClass, String entityName);

    /**
     * Registers the persister and its transitions.
     *
     * @throws IllegalArgumentException if the persister's class is not annotated as a metadata
     *         persister
     */
    void registerMetadataPersister(MetadataPersister<?> metadataPersister);
}
