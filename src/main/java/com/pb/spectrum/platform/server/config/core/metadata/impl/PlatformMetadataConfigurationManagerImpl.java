/*
 * Keeps a registry of metadata persisters, keyed first by entity class and then by entity name,
 * built from each persister's EntityMetadataPersister annotation. Registering or unregistering a
 * persister also parses every transition string declared in that annotation and forwards it to the
 * MetadataGraphManager as an impact-analysis transition, a lineage transition or both, at tail or
 * head position. For "Both", the forward chain goes to impact analysis and the same chain,
 * re-parsed from its last label, goes to lineage. Lookups return the persisters for an exact name
 * followed by those registered under "*". The graph manager must be set before any transition is
 * registered or unregistered, because every forwarding call dereferences it.
 */
package com.pb.spectrum.platform.server.config.core.metadata.impl;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataTransition;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.metadata.Transitions.RelationshipTransition;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformMetadataConfigurationManagerImpl implements PlatformMetadataConfigurationManager {

    public static final String[] EMPTY = new String[0];
    
    private MetadataGraphManager metadataGraphManager;

    /**
     * Maps entity class to entity name (or "*") to persisters in registration order; registering
     * the same persister twice adds it twice, since the list is not checked for duplicates.
     */
    private Map<Class<?>, Map<String, List<MetadataPersister<?>>>> metadataPersisters = new HashMap<>();


    public void setMetadataGraphManager(MetadataGraphManager metadataGraphManager) {
        this.metadataGraphManager = metadataGraphManager;
    }


    @SuppressWarnings("unused")
    public void start() throws Exception {
    }

    @SuppressWarnings("unused")
    public void stop() {
    }


    /**
     * Builds a new list each call: exact-name entries first, then "*" entries, so persisters P1
     * under "X" and P2 under "*" give [P1, P2] for "X" but only [P2] for "*", which avoids adding
     * P2 twice; an unknown class gives an empty list. The unchecked casts hold only because
     * registration keys each persister by the class named in its annotation.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> entityClass, String entityName) {
        List<MetadataPersister<T>> persisters = new ArrayList<>();
        Map<String, List<MetadataPersister<?>>> namedPersisters = metadataPersisters.get(entityClass);

        if (namedPersisters != null) {
            // computeIfAbsent inserts an empty list for a name never registered, so lookups on a
            // known class can add empty entries to the registry.
            namedPersisters
                    .computeIfAbsent(entityName, k -> new ArrayList<>())
                    .forEach(p -> persisters.add((MetadataPersister<T>) p));

            // persisters registered for all entity names
            if ( ! "*".equals(entityName)) {
                namedPersisters
                        .computeIfAbsent("*", k -> new ArrayList<>())
                        .forEach(p -> persisters.add((MetadataPersister<T>) p));
            }
        }

        return persisters;
    }


    /**
     * The annotation is read from the runtime class, and a missing annotation throws before any
     * state changes. The persister is stored before its transitions are parsed, so a malformed
     * transition throws with the persister and any earlier transitions already registered.
     */
    @SuppressWarnings("unchecked")
    public void registerMetadataPersister(MetadataPersister metadataPersister) {
        EntityMetadataPersister entityMetadataPersister = metadataPersister.getClass().getAnnotation(EntityMetadataPersister.class);

        if (entityMetadataPersister == null) {
            throw new IllegalArgumentException("Metadata persister must have EntityMetadataPersister annotation");
        }

        Class<?> entityClass = entityMetadataPersister.entityClass();
        String entityName = entityMetadataPersister.entityName();
        Map<String, List<MetadataPersister<?>>> namedPersisters = metadataPersisters.computeIfAbsent(entityClass, k -> new HashMap<>());
        List<MetadataPersister<?>> persisters = namedPersisters.computeIfAbsent(entityName, k -> new ArrayList<>());
        persisters.add(metadataPersister);

        MetadataTransition[] transitions = entityMetadataPersister.transitions();

        for (MetadataTransition transition : transitions) {
            registerTransition(transition);
        }
    }

    /**
     * Removes every persister under that exact name and unregisters each persister's transitions;
     * "*" entries for the class stay unless entityName is "*", and the class map stays even when
     * it becomes empty. The annotation lookup cannot return null here, since registration rejected
     * persisters without it.
     */
    public void unregisterMetadataPersister(Class<?> entityClass, String entityName) {
        Map<String, List<MetadataPersister<?>>> namedPersisters = metadataPersisters.get(entityClass);

        if (namedPersisters != null) {

            List<MetadataPersister<?>> persisters = namedPersisters.remove(entityName);

            if (persisters != null) {

                persisters.forEach(persister -> {

                    EntityMetadataPersister entityMetadataPersister = persister.getClass().getAnnotation(EntityMetadataPersister.class);

                    MetadataTransition[] transitions = entityMetadataPersister.transitions();

                    for (MetadataTransition transition : transitions) {
                        unregisterTransition(transition);
                    }
                });
            }
        }
    }

    /**
     * Forward chain to impact analysis, then the chain rebuilt from transition.path() in reverse
     * to lineage; path() must yield the label-[type]->label form, or reverseParseTransition throws
     * after the impact-analysis side is already registered.
     */
    public void registerTailTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        registerTailImpactAnalysisTransition(transition, inclusion, labels);

        RelationshipTransition reverseTransition = reverseParseTransition(transition.path());
        registerTailLineageTransition(reverseTransition, inclusion, labels);
    }

    public void registerHeadTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        registerHeadImpactAnalysisTransition(transition, inclusion, labels);

        RelationshipTransition reverseTransition =reverseParseTransition(transition.path());
        registerHeadLineageTransition(reverseTransition, inclusion, labels);
    }

    /**
     * Mirrors registerTailTransition step for step, so it removes what the same transition,
     * inclusion and labels registered.
     */
    public void unregisterTailTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        unregisterTailImpactAnalysisTransition(transition, inclusion, labels);

        RelationshipTransition reverseTransition = reverseParseTransition(transition.path());
        unregisterTailLineageTransition(reverseTransition, inclusion, labels);
    }

    public void unregisterHeadTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        unregisterHeadImpactAnalysisTransition(transition, inclusion, labels);

        RelationshipTransition reverseTransition = reverseParseTransition(transition.path());
        unregisterHeadLineageTransition(reverseTransition, inclusion, labels);
    }

    /**
     * This and the methods below delegate directly and throw NullPointerException if
     * setMetadataGraphManager was never called.
     */
    public void registerTailImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.registerTailImpactAnalysisTransition(transition, inclusion, labels);
    }

    public void registerHeadImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.registerHeadImpactAnalysisTransition(transition, inclusion, labels);
    }

    public void unregisterTailImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.unregisterTailImpactAnalysisTransition(transition, inclusion, labels);
    }

    public void unregisterHeadImpactAnalysisTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.unregisterHeadImpactAnalysisTransition(transition, inclusion, labels);
    }

    public void registerTailLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.registerTailLineageTransition(transition, inclusion, labels);
    }

    public void registerHeadLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.registerHeadLineageTransition(transition, inclusion, labels);
    }

    public void unregisterTailLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.unregisterTailLineageTransition(transition, inclusion, labels);
    }

    public void unregisterHeadLineageTransition(RelationshipTransition transition, Inclusion inclusion, String... labels) {
        metadataGraphManager.unregisterHeadLineageTransition(transition, inclusion, labels);
    }

    /**
     * Parsing happens before the switch, so a malformed string throws before the graph manager is
     * touched; the type picks the graph side(s) and the position picks tail or head.
     */
    private void registerTransition(MetadataTransition transition) {
        RelationshipTransition relationshipTransition = parseTransition(transition.transition());

        switch (transition.type()) {
            case Both:
                switch (transition.position()) {
                    case Tail:
                        registerTailTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    case Head:
                        registerHeadTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position type: " + transition.position());
                }
                break;
            case ImpactAnalysis:
                switch (transition.position()) {
                    case Tail:
                        registerTailImpactAnalysisTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    case Head:
                        registerHeadImpactAnalysisTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position type: " + transition.position());
                }
                break;
            case Lineage:
                switch (transition.position()) {
                    case Tail:
                        registerTailLineageTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    case Head:
                        registerHeadLineageTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position type: " + transition.position());
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid transition type: " + transition.type());
        }
    }

    /**
     * Same dispatch as registerTransition with unregister calls, so a transition declared once is
     * undone by the matching branch.
     */
    private void unregisterTransition(MetadataTransition transition) {
        RelationshipTransition relationshipTransition = parseTransition(transition.transition());

        switch (transition.type()) {
            case Both:
                switch (transition.position()) {
                    case Tail:
                        unregisterTailTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    case Head:
                        unregisterHeadTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position type: " + transition.position());
                }
                break;
            case ImpactAnalysis:
                switch (transition.position()) {
                    case Tail:
                        unregisterTailImpactAnalysisTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    case Head:
                        unregisterHeadImpactAnalysisTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position type: " + transition.position());
                }
                break;
            case Lineage:
                switch (transition.position()) {
                    case Tail:
                        unregisterTailLineageTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    case Head:
                        unregisterHeadLineageTransition(relationshipTransition, transition.inclusion(), transition.labels());
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid position type: " + transition.position());
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid transition type: " + transition.type());
        }
    }

    // parses "fromLabel-[relationshipType]->toLabel" chains into a relationship transition
    private RelationshipTransition parseTransition(String transition) {
        // Splitting on "-[" or "]-" leaves labels at even indexes and relationship types at odd
        // ones: "A-[R]->B<-[S]-C" gives ["A", "R", ">B<", "S", "C"], where the leading ">" and
        // trailing "<" are direction markers left on the labels.
        String[] parts = transition.split("-\\[|\\]-");

        // A valid chain is one label plus one or more (type, label) pairs, so the count must be
        // odd and at least 3; "A" (1 part) and "A-[R]" (2 parts) both throw.
        if (parts.length < 3 || parts.length % 2 == 0) {
            throw new IllegalArgumentException("Invalid transition. Must have at least one full relationship and follow this pattern: fromLabel-[relationshipType]->toLabel: " + transition);
        }

        String initialPart = strip(parts[0]);

        RelationshipTransition relationshipTransition = Transitions.label(initialPart);

        // Each step reads the type at i+1 and the next label at i+2; a leading ">" on that label
        // means an outgoing edge. Tracing the example above gives A, outgoing R to B, then
        // incoming S from C.
        for (int i = 0; i< parts.length - 2; i += 2) {
            boolean outgoing = parts[i + 2].startsWith(">");

            if (outgoing) {
                relationshipTransition = relationshipTransition.outgoing(parts[i + 1]).label(strip(parts[i + 2]));
            } else {
                relationshipTransition = relationshipTransition.incoming(parts[i + 1]).label(strip(parts[i + 2]));

            }
        }

        return relationshipTransition;
    }

    // parses the chain starting from its last label, walking back to the first
    private RelationshipTransition reverseParseTransition(String transition) {
        // Uses the same split and validation as parseTransition, so any chain that parses forward
        // also parses in reverse.
        String[] parts = transition.split("-\\[|\\]-");

        if (parts.length < 3 || parts.length % 2 == 0) {
            throw new IllegalArgumentException("Invalid transition. Must have at least one full relationship and follow this pattern: fromLabel-[relationshipType]->toLabel: " + transition);
        }

        String initialPart = strip(parts[parts.length - 1]);

        RelationshipTransition relationshipTransition = Transitions.label(initialPart);

        // Walks pairs backwards, reading the type at i-1 and the earlier label at i-2. For
        // "A-[R]->B<-[S]-C", start at C; "C" has no ">", so S is outgoing to B; ">B<" has one, so
        // R is incoming from A.
        for (int i = parts.length - 1; i >= 2; i -= 2) {
            // A ">" on the later label means the forward edge pointed towards it. Seen from
            // the later label, that edge comes in from the earlier one, so it is added as
            // incoming from the reversed side. For example, "A-[R]->B" reverses to B incoming R,
            // A.
            boolean incoming = parts[i].startsWith(">");

            if (incoming) {
                relationshipTransition = relationshipTransition.incoming(parts[i - 1]).label(strip(parts[i - 2]));
            } else {
                relationshipTransition = relationshipTransition.outgoing(parts[i - 1]).label(strip(parts[i - 2]));

            }
        }

        return relationshipTransition;
    }

    // removes the direction markers around a label
    private String strip(String value) {

        // Only one leading ">" and one trailing "<" are removed, so ">B<" becomes "B"; whitespace
        // stays, and relationship types are never stripped.
        if (value.startsWith(">")) {
            value = value.substring(1, value.length());
        }


        if (value.endsWith("<")) {
            value = value.substring(0, value.length() - 1);
        }

        return value;
    }
}
