// Stand-in for the platform's common.cache.EntityCacheFactoryManager: gives the cache factory of a
// tenant; this server has one store, which every tenant shares.
package com.pb.spectrum.platform.server.common.cache;

import com.pb.spectrum.api.cache.EntityCacheFactory;
import com.pb.spectrum.api.persistence.EntityManager;

public class EntityCacheFactoryManager {

    private final EntityManager entityManager;

    public EntityCacheFactoryManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public EntityCacheFactory create(String tenantId) {
        return new EntityCacheFactory(entityManager);
    }
}
