package com.pb.spectrum.platform.server.config.api.metadata.entity;

import java.util.List;

/**
 * The entity types products register for the metadata graph, looked up by name.
 */
public interface EntityTypeConfigurationProvider {

    /**
     * Registers the entity types of a product, in place of any it registered before.
     */
    void registerEntityTypes(String product, List<EntityType> entityTypes);

    /**
     * @return the entity type, or null when none of that name is registered
     */
    EntityType getEntityType(String name) throws EntityException;
}
