// Stand-in for the platform's distributed EntityCache: entities of one type by id, read from and
// written through to the entity store, with a lock per key.
package com.pb.spectrum.api.cache;

import com.pb.spectrum.api.persistence.EntityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class EntityCache<K, V> {

    private final EntityManager entityManager;
    private final Class<V> type;
    private final Map<K, ReentrantLock> locks = new ConcurrentHashMap<>();

    public EntityCache(EntityManager entityManager, Class<V> type) {
        this.entityManager = entityManager;
        this.type = type;
        entityManager.registerEntity(type);
    }

    public V get(K key) {
        return entityManager.find(type, key);
    }

    /** Stores the value under its own id. */
    public void put(V value) {
        entityManager.persist(value);
    }

    /** @return the removed value, or null */
    public V remove(K key) {
        V value = get(key);
        entityManager.remove(type, key);
        return value;
    }

    /** Locks the key for this thread, then reads it; the caller unlocks. */
    public V lockAndGet(K key) {
        locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
        return get(key);
    }

    public void unlock(K key) {
        ReentrantLock lock = locks.get(key);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public void putAndUnlock(V value) {
        put(value);
        unlock((K) entityManager.idOf(value));
    }
}
