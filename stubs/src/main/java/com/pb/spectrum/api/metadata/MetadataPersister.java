// Stand-in for the platform's MetadataPersister: writes and removes the metadata-graph links of one
// kind of entity when the entity is saved or removed.
package com.pb.spectrum.api.metadata;

public interface MetadataPersister<T> {

    void persist(T entity);

    void remove(T entity);
}
