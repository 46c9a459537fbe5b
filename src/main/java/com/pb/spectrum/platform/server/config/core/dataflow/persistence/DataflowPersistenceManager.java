package com.pb.spectrum.platform.server.config.core.dataflow.persistence;

/**
 * Stores dataflows and their versions in the graph store.
 */
public interface DataflowPersistenceManager {
}
