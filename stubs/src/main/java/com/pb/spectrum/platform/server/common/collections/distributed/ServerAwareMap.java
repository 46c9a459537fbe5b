// Stand-in for the platform's ServerAwareMap, a cluster-wide map that keeps a value per key for each
// server that put it; this server is one node, so it is an in-memory map. A key is present while
// any server holds a value for it, and reads give the value put last.
package com.pb.spectrum.platform.server.common.collections.distributed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ServerAwareMap<K, V> {

    /** By key, the value of each server that holds it, in the order they were put. */
    private final Map<K, LinkedHashMap<String, V>> entries = new LinkedHashMap<>();

    public synchronized void put(K key, String serverId, V value) {
        LinkedHashMap<String, V> byServer = entries.computeIfAbsent(key, k -> new LinkedHashMap<>());
        byServer.remove(serverId);
        byServer.put(serverId, value);
    }

    public synchronized void remove(K key, String serverId) {
        LinkedHashMap<String, V> byServer = entries.get(key);
        if (byServer != null) {
            byServer.remove(serverId);
            if (byServer.isEmpty()) {
                entries.remove(key);
            }
        }
    }

    public synchronized V get(K key) {
        LinkedHashMap<String, V> byServer = entries.get(key);
        V last = null;
        if (byServer != null) {
            for (V value : byServer.values()) {
                last = value;
            }
        }
        return last;
    }

    public synchronized boolean contains(K key) {
        return entries.containsKey(key);
    }

    /** The ids of the servers holding a value for the key; empty if none. */
    public synchronized Set<String> getServers(K key) {
        LinkedHashMap<String, V> byServer = entries.get(key);
        return byServer == null ? new LinkedHashSet<>() : new LinkedHashSet<>(byServer.keySet());
    }

    /** One value per key, the one put last. */
    public synchronized Collection<V> getAll() {
        Collection<V> all = new ArrayList<>();
        for (K key : entries.keySet()) {
            all.add(get(key));
        }
        return all;
    }
}
