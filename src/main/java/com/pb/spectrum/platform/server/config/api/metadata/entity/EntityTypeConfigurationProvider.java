package com.pb.spectrum.platform.server.config.api.metadata.entity;

import java.util.Collection;
import java.util.List;

/**
 * The entity types products register for the metadata graph, looked up by name, and the entities
 * of a type read from the graph.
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

    /**
     * @return the registered types at the top of the type tree, their children below them
     */
    Collection<EntityType> listEntityTypes() throws EntityException;

    /**
     * @return a page of the entities of the type, or of its children under the entity with the
     *         given id
     */
    Collection<EntityValue> listEntities(EntityParameter entityParameter, long skip, long limit) throws EntityException;
}
