package com.pb.spectrum.platform.server.config.api.metadata.graph;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.Transitions.RelationshipTransition;

/**
 * Keeps the graph paths impact analysis and lineage follow, included or excluded, at the head or
 * the tail of a walk. Labels, when given, limit a transition to analyses started at an entity with
 * one of those labels. Unregistering takes the same arguments as registering.
 */
public interface MetadataGraphProvider {

    /**
     * With no labels, the transition applies to analyses started at any entity.
     */
    void registerTailImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void registerHeadImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    /**
     * Takes the same transition, inclusion and labels as the matching register call.
     */
    void unregisterTailImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void unregisterHeadImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    /**
     * The same rules as the impact analysis methods, for lineage walks.
     */
    void registerTailLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void registerHeadLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void unregisterTailLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void unregisterHeadLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);
}
