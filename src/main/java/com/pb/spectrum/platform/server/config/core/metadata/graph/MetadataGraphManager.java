package com.pb.spectrum.platform.server.config.core.metadata.graph;

import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.platform.server.config.api.metadata.graph.MetadataGraphProvider;

/**
 * Manages impact analysis and lineage queries in the Spectrum metadata framework.
 */
public interface MetadataGraphManager extends MetadataGraphProvider {

    /**
     * Finds impact analysis results for the node of the specified entity type and key.
     *
     * @param entityType The entity type
     * @param entityKey The key of the entity
     * @param maxNodeCount The maximum number of nodes to find
     * @return Returns a result representing the found vertex
     * @throws IllegalArgumentException
     * @throws UnknownEntityTypeException
     */
    LIAResult findImpactAnalysis(String entityType,
                                 Object entityKey,
                                 long maxNodeCount);

    /**
     * Finds lineage results for the node of the specified entity type and key.
     *
     * @param entityType The entity type
     * @param entityKey The key of the entity
     * @param maxNodeCount The maximum number of nodes to find
     * @return Returns a result representing the found vertex
     * @throws IllegalArgumentException
     * @throws UnknownEntityTypeException
     */
    LIAResult findLineage(String entityType, Object entityKey, long maxNodeCount);

    /**
     * Finds the vertex by entity type and key.
     *
     * @param entityType The entity type
     * @param entityKey The key of the entity
     * @return Returns the resulting vertex
     * @throws IllegalArgumentException
     * @throws UnknownEntityTypeException
     */
    Vertex findVertex(String entityType, Object entityKey);
}
