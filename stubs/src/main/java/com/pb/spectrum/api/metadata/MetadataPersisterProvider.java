// Stand-in for the platform's MetadataPersisterProvider: looks up the metadata persisters registered
// for an entity class and name, and registers or removes the graph paths that impact analysis and
// lineage follow.
package com.pb.spectrum.api.metadata;

import com.pb.spectrum.api.metadata.Transitions.RelationshipTransition;

import java.util.List;

public interface MetadataPersisterProvider {

    /** The persisters registered under the name, then those registered for every name ("*"). */
    <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> entityClass, String entityName);

    void registerTailImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void registerHeadImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void unregisterTailImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void unregisterHeadImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void registerTailLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);

    void unregisterTailLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels);
}
