// Stand-in for the platform's EntityCacheFactory: makes the entity caches of one tenant's store.
package com.pb.spectrum.api.cache;

import com.pb.spectrum.api.persistence.EntityManager;

public class EntityCacheFactory {

    private final EntityManager entityManager;

    public EntityCacheFactory(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public <K, V> EntityCache<K, V> createCache(Class<V> type) {
        return new EntityCache<>(entityManager, type);
    }
}
