/*
 * Answers lineage and impact-analysis queries over a metadata graph and looks up single vertices
 * by entity type and key. Each query resolves the entity type through the configuration manager to
 * a vertex label and key field, then builds a match statement that binds the vertex to the alias
 * "n0". A plain vertex lookup runs that statement directly. Lineage and impact analysis instead
 * emit it as query text plus parameters and hand it, together with four transition lists, the
 * intra-entity transitions of all graph schemas and the node cap, to a stored procedure. The
 * procedure's vertex and its max-reached flag come back as an LIAResult. The register and
 * unregister methods fill sixteen shared collections, split by analysis kind, tail or head path
 * end, and include or exclude, and every later query reads them, so changes take effect on the
 * next call.
 */
package com.pb.spectrum.platform.server.config.core.metadata.graph.impl;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.GraphSchema;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityException;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.core.metadata.entity.EntityTypeConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.graph.LIAResult;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataManagerException;
import com.pb.spectrum.platform.server.config.core.metadata.graph.UnknownEntityTypeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * An implementation of {@link MetadataGraphManager}.
 *
 * @see MetadataGraphManager
 */
public class MetadataGraphManagerImpl implements MetadataGraphManager {

    /**
     * Used only for the debug lines written when transitions are registered or unregistered.
     */
    private static final Logger logger = LoggerFactory.getLogger(MetadataGraphManagerImpl.class);

    /**
     * Name of the graph procedure invoked through graphStatementBuilder.call in the lineage and
     * impact-analysis path. The constants that follow name its parameters.
     */
    private static final String SPECTRUM_METADATA_QUERY = "spectrum.metadata.query";

    /**
     * Each name below is paired with one value in the procedure call. ROOT_ALIAS carries "n0", the
     * alias that the emitted match query binds the start vertex to.
     */
    private static final String ROOT_ALIAS = "rootAlias";
    private static final String QUERY = "query";
    private static final String PARAMETERS = "parameters";
    private static final String INCLUDE_TAIL_TRANSITIONS = "includeTailTransitions";
    private static final String EXCLUDE_TAIL_TRANSITIONS = "excludeTailTransitions";
    private static final String INCLUDE_HEAD_TRANSITIONS = "includeHeadTransitions";
    private static final String EXCLUDE_HEAD_TRANSITIONS = "excludeHeadTransitions";
    private static final String INTRA_ENTITY_TRANSITIONS = "intraEntityTransitions";
    private static final String MAX_NODE_COUNT = "maxNodeCount";

    /**
     * Column read back from the procedure result. It is unboxed into the primitive boolean passed
     * to LIAResult.
     */
    private static final String MAX_REACHED = "maxReached";

    /**
     * The four collaborators below are injected through setters and dereferenced without null
     * checks, so all must be set before any query method runs.
     */
    private EntityTypeConfigurationManager entityTypeConfigurationManager;

    private EntityManager entityManager;

    private GraphStatementBuilder graphStatementBuilder;

    private GraphProvider graphProvider;

    // Global and label-specific inclusions and exclusions per path type
    Set<String> tailIncludeLineageTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Set<String> tailIncludeImpactAnalysisTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Set<String> tailExcludeLineageTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Set<String> tailExcludeImpactAnalysisTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Label-specific maps are keyed by vertex label. Their inner sets are created lazily through
     * computeIfAbsent both when transitions are registered and when a query reads a label, so
     * querying a label with no registrations still leaves an empty set in the map.
     */
    Map<String, Set<String>> tailIncludeLineageLabelTransitions = Collections.synchronizedMap(new HashMap<>());
    Map<String, Set<String>> tailIncludeImpactAnalysisLabelTransitions = Collections.synchronizedMap(new HashMap<>());
    Map<String, Set<String>> tailExcludeLineageLabelTransitions = Collections.synchronizedMap(new HashMap<>());
    Map<String, Set<String>> tailExcludeImpactAnalysisLabelTransitions = Collections.synchronizedMap(new HashMap<>());

    /**
     * Head collections mirror the tail ones. The PathType passed to registerTransition and
     * unregisterTransition decides which half is touched.
     */
    Set<String> headIncludeLineageTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Set<String> headIncludeImpactAnalysisTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Set<String> headExcludeLineageTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Set<String> headExcludeImpactAnalysisTransitions = Collections.synchronizedSet(new LinkedHashSet<>());
    Map<String, Set<String>> headIncludeLineageLabelTransitions = Collections.synchronizedMap(new HashMap<>());
    Map<String, Set<String>> headIncludeImpactAnalysisLabelTransitions = Collections.synchronizedMap(new HashMap<>());
    Map<String, Set<String>> headExcludeLineageLabelTransitions = Collections.synchronizedMap(new HashMap<>());
    Map<String, Set<String>> headExcludeImpactAnalysisLabelTransitions = Collections.synchronizedMap(new HashMap<>());

    /**
     * Sets the entity type metadata configuration manager.
     *
     * @param entityTypeConfigurationManager
     */
    public void setEntityTypeConfigurationManager(EntityTypeConfigurationManager entityTypeConfigurationManager) {
        this.entityTypeConfigurationManager = entityTypeConfigurationManager;
    }

    /**
     * Sets the entity manager.
     * @param entityManager
     */
    public void setEntityManager(EntityManager entityManager) {
        // Supplies the graph schemas whose transitions with getTransitions(true) feed both the
        // tail-include list and the intra-entity list of every analysis query.
        this.entityManager = entityManager;
    }

    /**
     * Sets the graph statement builder.
     *
     * @param graphStatementBuilder
     */
    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    /**
     * Sets the graph provider.
     *
     * @param graphProvider
     */
    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    /**
     * All three query methods run in a transaction and carry the same permission expression. The
     * two analysis methods differ only in the flag that selects the lineage or the impact-analysis
     * collections.
     */
    @Override
    @Transactional
    @PreAuthorize("hasDefaultPermission('Metadata Insights.Lineage Impact Analysis', 'READ')")
    public LIAResult findImpactAnalysis(String entityType, Object entityKey, long maxNodeCount) {
        // False selects the eight impact-analysis collections inside find.
        return find(entityType, entityKey, maxNodeCount, false);
    }

    @Override
    @Transactional
    @PreAuthorize("hasDefaultPermission('Metadata Insights.Lineage Impact Analysis', 'READ')")
    public LIAResult findLineage(String entityType, Object entityKey, long maxNodeCount) {
        // True selects the eight lineage collections inside find.
        return find(entityType, entityKey, maxNodeCount, true);
    }

    @Override
    @Transactional
    @PreAuthorize("hasDefaultPermission('Metadata Insights.Lineage Impact Analysis', 'READ')")
    public Vertex findVertex(String entityType, Object entityKey) {
        // Runs the match directly and skips the procedure, so no transitions or node cap are
        // involved.
        return find(entityType, entityKey);
    }

    /**
     * Each of the eight register and unregister methods passes the full group of eight collections
     * for its analysis kind. The PathType argument then picks the tail or head half, and the
     * Inclusion picks include or exclude.
     */
    @Override
    public void registerTailImpactAnalysisTransition(Transitions.RelationshipTransition transition, Inclusion inclusion, String... labels) {
        registerTransition(PathType.Tail, inclusion, transition.path(), labels, tailIncludeImpactAnalysisTransitions, tailIncludeImpactAnalysisLabelTransitions,
                tailExcludeImpactAnalysisTransitions, tailExcludeImpactAnalysisLabelTransitions, headIncludeImpactAnalysisTransitions,
                headIncludeImpactAnalysisLabelTransitions, headExcludeImpactAnalysisTransitions, headExcludeImpactAnalysisLabelTransitions);
    }


    @Override
    public void registerHeadImpactAnalysisTransition(Transitions.RelationshipTransition transition, Inclusion inclusion, String... labels) {
        registerTransition(PathType.Head, inclusion, transition.path(), labels, tailIncludeImpactAnalysisTransitions, tailIncludeImpactAnalysisLabelTransitions,
                tailExcludeImpactAnalysisTransitions, tailExcludeImpactAnalysisLabelTransitions, headIncludeImpactAnalysisTransitions,
                headIncludeImpactAnalysisLabelTransitions, headExcludeImpactAnalysisTransitions, headExcludeImpactAnalysisLabelTransitions);
    }


    @Override
    public void unregisterTailImpactAnalysisTransition(Transitions.RelationshipTransition transition, Inclusion inclusion, String... labels) {
        // unregisterTransition takes labels before path, which is the reverse of
        // registerTransition. This call follows that order.
        unregisterTransition(PathType.Tail, inclusion, labels, transition.path(), tailIncludeImpactAnalysisTransitions, tailIncludeImpactAnalysisLabelTransitions,
                tailExcludeImpactAnalysisTransitions, tailExcludeImpactAnalysisLabelTransitions, headIncludeImpactAnalysisTransitions,
                headIncludeImpactAnalysisLabelTransitions, headExcludeImpactAnalysisTransitions, headExcludeImpactAnalysisLabelTransitions);
    }

    @Override
    public void unregisterHeadImpactAnalysisTransition(Transitions.RelationshipTransition transition, Inclusion inclusion, String... labels) {
        unregisterTransition(PathType.Head, inclusion, labels, transition.path(), tailIncludeImpactAnalysisTransitions, tailIncludeImpactAnalysisLabelTransitions,
                tailExcludeImpactAnalysisTransitions, tailExcludeImpactAnalysisLabelTransitions, headIncludeImpactAnalysisTransitions,
                headIncludeImpactAnalysisLabelTransitions, headExcludeImpactAnalysisTransitions, headExcludeImpactAnalysisLabelTransitions);
    }

    @Override
    public void registerTailLineageTransition(Transitions.RelationshipTransition transition, Inclusion inclusion, String... labels) {
        // Same dispatch as the impact-analysis methods above, but over the lineage collections.
        registerTransition(PathType.Tail, inclusion, transition.path(), labels, tailIncludeLineageTransitions, tailIncludeLineageLabelTransitions,
                tailExcludeLineageTransitions, tailExcludeLineageLabelTransitions, headIncludeLineageTransitions,
                headIncludeLineageLabelTransitions, headExcludeLineageTransitions, headExcludeLineageLabelTransitions);
    }

    @Override
    public void registerHeadLineageTransition(Transitions.RelationshipTransition transition, Inclusion inclusion, String... labels) {
        registerTransition(PathType.Head, inclusion, transition.path(), labels, tailIncludeLineageTransitions, tailIncludeLineageLabelTransitions,
                tailExcludeLineageTransitions, tailExcludeLineageLabelTransitions, headIncludeLineageTransitions,
                headIncludeLineageLabelTransitions, headExcludeLineageTransitions, headExcludeLineageLabelTransitions);
    }

    @Override
    public void unregisterTailLineageTransition(Transitions.RelationshipTransition transition, Inclusion inclusion,
                                                String... labels) {
        unregisterTransition(PathType.Tail, inclusion, labels, transition.path(), tailIncludeLineageTransitions, tailIncludeLineageLabelTransitions,
                tailExcludeLineageTransitions, tailExcludeLineageLabelTransitions, headIncludeLineageTransitions,
                headIncludeLineageLabelTransitions, headExcludeLineageTransitions, headExcludeLineageLabelTransitions);
    }


    @Override
    public void unregisterHeadLineageTransition(Transitions.RelationshipTransition transition, Inclusion inclusion,
                                                String... labels) {
        unregisterTransition(PathType.Head, inclusion, labels, transition.path(), tailIncludeLineageTransitions, tailIncludeLineageLabelTransitions,
                tailExcludeLineageTransitions, tailExcludeLineageLabelTransitions, headIncludeLineageTransitions,
                headIncludeLineageLabelTransitions, headExcludeLineageTransitions, headExcludeLineageLabelTransitions);
    }

    /**
     * Looks up one vertex by exact key. Both arguments are checked for null before any
     * collaborator is called, so bad input fails with IllegalArgumentException and never reaches
     * the graph.
     */
    private Vertex find(String entityType, Object entityKey) {

        if (entityType == null) {
            throw new IllegalArgumentException("entityType cannot be null");
        }

        if (entityKey == null) {
            throw new IllegalArgumentException("entityKey cannot be null");
        }

        // Only EntityException from the type lookup is converted into a MetadataManagerException.
        // The unknown-type exception thrown below already belongs to that family.
        try {

            EntityType type = entityTypeConfigurationManager.getEntityType(entityType);
            if (type == null) {
                throw new UnknownEntityTypeException("Unable to find metadata for entity of type: " + entityType);
            }

            // The type's id field name is the vertex property matched for equality against
            // entityKey.
            String keyName = type.getFieldIdName();

            // Matches vertices carrying the type's label whose key property equals entityKey,
            // binds them to "n0" and returns that alias.
            GraphStatement graphStatement = graphStatementBuilder
                    .match(new VertexCriteria[]{Criteria.match("n0", new String[]{type.getLabelName()})
                            .vertexProperties(new Property[]{Property.eq(keyName, entityKey)})})
                    .returnValue(new Result[]{Results.alias("n0")});
            GraphResult graphResult = graphProvider.getGraph().query(graphStatement);

            return graphResult.getOne("n0", Vertex.class);

        } catch (EntityException e) {
            throw new MetadataManagerException(e);
        }

    }

    /**
     * Builds the start-vertex match the same way as the single-vertex lookup, then delegates
     * traversal to the procedure. The lineage flag only changes which transition collections are
     * read.
     */
    private LIAResult find(String entityType, Object entityKey, long maxNodeCount, boolean lineage) {

        if (entityType == null) {
            throw new IllegalArgumentException("entityType cannot be null");
        }

        if (entityKey == null) {
            throw new IllegalArgumentException("entityKey cannot be null");
        }

        try {

            EntityType type = entityTypeConfigurationManager.getEntityType(entityType);
            if (type == null) {
                throw new UnknownEntityTypeException("Unable to find metadata for entity of type: " + entityType);
            }

            String keyName = type.getFieldIdName();

            GraphStatement graphStatement = graphStatementBuilder
                    .match(new VertexCriteria[]{Criteria.match("n0", new String[]{type.getLabelName()})
                            .vertexProperties(new Property[]{Property.eq(keyName, entityKey)})})
                    .returnValue(new Result[]{Results.alias("n0")});

            // The statement must also be an Emitter. emit writes the query text into the builder
            // and collects its bound values, such as entityKey, into emitterContext. Both parts
            // are passed to the procedure separately so it can run the match itself.
            Emitter emitter = (Emitter) graphStatement;
            StringBuilder builder = new StringBuilder();
            EmitterContext emitterContext = new EmitterContext();
            emitter.emit(builder, emitterContext);

            String query = builder.toString();

            // Selects the label-specific transition sets that are merged with the global ones for
            // this query.
            String label = type.getLabelName();

            List<String> includeTailTransitions;
            List<String> excludeTailTransitions;
            List<String> includeHeadTransitions;
            List<String> excludeHeadTransitions;

            // Each list merges a global set with the set for this label. Only the tail-include
            // list also receives every schema transition; the tail-exclude and both head lists get
            // none. For example, with schema transitions {A}, global tail includes {B} and label
            // tail includes {C}, the tail-include list holds A, B and C in hash order.
            if (lineage) {
                // computeIfAbsent here stores an empty synchronized set for an unseen label, so
                // this read path also writes to the shared map.
                includeTailTransitions = buildTailTransitions(tailIncludeLineageTransitions,
                        tailIncludeLineageLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())), true);
                excludeTailTransitions = buildTailTransitions(tailExcludeLineageTransitions,
                        tailExcludeLineageLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())), false);
                includeHeadTransitions = buildHeadTransitions(headIncludeLineageTransitions,
                        headIncludeLineageLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())));
                excludeHeadTransitions = buildHeadTransitions(headExcludeLineageTransitions,
                        headExcludeLineageLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())));
            } else {
                includeTailTransitions = buildTailTransitions(tailIncludeImpactAnalysisTransitions,
                        tailIncludeImpactAnalysisLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())), true);
                excludeTailTransitions = buildTailTransitions(tailExcludeImpactAnalysisTransitions,
                        tailExcludeImpactAnalysisLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())), false);
                includeHeadTransitions = buildHeadTransitions(headIncludeImpactAnalysisTransitions,
                        headIncludeImpactAnalysisLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())));
                excludeHeadTransitions = buildHeadTransitions(headExcludeImpactAnalysisTransitions,
                        headExcludeImpactAnalysisLabelTransitions.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())));
            }

            // Rebuilds the same schema transition strings that buildTailTransitions added to the
            // tail-include list. The intra-entity parameter therefore always equals the schema
            // part of that list, for example {A} in the case above.
            Set<String> intraTransitions = new HashSet<>();
            Set<GraphSchema> graphSchemas = this.entityManager.getGraphSchemas();
            graphSchemas.forEach(s ->
                    s.getTransitions(true).forEach(t -> intraTransitions.add(t.toString())));

            // maxNodeCount is forwarded unchanged. Zero or negative values are not checked here
            // and are left to the procedure.
            GraphStatement procedureStatement = graphStatementBuilder.call(SPECTRUM_METADATA_QUERY,
                    Parameter.eq(ROOT_ALIAS, "n0"),
                    Parameter.eq(QUERY, query),
                    Parameter.eq(PARAMETERS, emitterContext.getParameters()),
                    Parameter.eq(INCLUDE_TAIL_TRANSITIONS, includeTailTransitions),
                    Parameter.eq(EXCLUDE_TAIL_TRANSITIONS, excludeTailTransitions),
                    Parameter.eq(INCLUDE_HEAD_TRANSITIONS, includeHeadTransitions),
                    Parameter.eq(EXCLUDE_HEAD_TRANSITIONS, excludeHeadTransitions),
                    Parameter.eq(INTRA_ENTITY_TRANSITIONS, intraTransitions),
                    Parameter.eq(MAX_NODE_COUNT, maxNodeCount));

            // The same result row supplies the start vertex under "n0" and the flag under
            // MAX_REACHED.
            GraphResult graphResult = graphProvider.getGraph().query(procedureStatement);
            Vertex vertex = graphResult.getOne("n0", Vertex.class);
            boolean maxReached = graphResult.getOne(MAX_REACHED, Boolean.class);
            return new LIAResult(vertex, maxReached);

        } catch (EntityException e) {
            throw new MetadataManagerException(e);
        }

    }

    /**
     * Collects into a HashSet, so a path that is both global and label-specific, or also a schema
     * transition, appears once. The returned list follows hash iteration order, not registration
     * order. forEach on the synchronized wrappers holds their lock while copying.
     */
    private List<String> buildTailTransitions(Set<String> globals, Set<String> labels,
                                              boolean includeSchemas) {

        Set<String> transitions = new HashSet<>();

        // Passed true for tail includes and false for tail excludes, so schema transitions are
        // never put on the exclude list.
        if (includeSchemas) {
            Set<GraphSchema> graphSchemas = this.entityManager.getGraphSchemas();
            graphSchemas.forEach(s ->
                    s.getTransitions(true).forEach(t -> transitions.add(t.toString())));
        }

        globals.forEach(transitions::add);
        labels.forEach(transitions::add);

        return new ArrayList<>(transitions);

    }

    /**
     * Like buildTailTransitions without schema transitions: the global set is copied first, then
     * the label's paths are added, with duplicates collapsing.
     */
    private List<String> buildHeadTransitions(Set<String> globals, Set<String> labels) {

        Set<String> transitions = new HashSet<>(globals);
        labels.forEach(transitions::add);

        return new ArrayList<>(transitions);

    }

    /**
     * Routes to the tail or head group of four collections. Any other PathType value throws
     * UnsupportedOperationException before anything is stored.
     */
    private void registerTransition(PathType pathType, Inclusion inclusion, String path, String[] labels,
                                    Set<String> tailIncludeTransitions, Map<String, Set<String>> tailIncludeLabelTransitions,
                                    Set<String> tailExcludeTransitions, Map<String, Set<String>> tailExcludeLabelTransitions,
                                    Set<String> headIncludeTransitions, Map<String, Set<String>> headIncludeLabelTransitions,
                                    Set<String> headExcludeTransitions, Map<String, Set<String>> headExcludeLabelTransitions) {

        // labels may be null or empty here, which later means a global registration.
        logger.debug("Registering transition: {} - {} - {} - {}", pathType, inclusion, path, labels);

        switch (pathType) {
            case Tail: {
                addToSet(inclusion, path, labels, tailIncludeTransitions, tailIncludeLabelTransitions, tailExcludeTransitions, tailExcludeLabelTransitions);
                break;
            }
            case Head: {
                addToSet(inclusion, path, labels, headIncludeTransitions, headIncludeLabelTransitions, headExcludeTransitions, headExcludeLabelTransitions);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported path type: " + pathType);
            }
        }

    }

    /**
     * Mirrors registerTransition, but the caller must pass labels before path.
     */
    private void unregisterTransition(PathType pathType, Inclusion inclusion, String[] labels, String path,
                                      Set<String> tailIncludeTransitions, Map<String, Set<String>> tailIncludeLabelTransitions,
                                      Set<String> tailExcludeTransitions, Map<String, Set<String>> tailExcludeLabelTransitions,
                                      Set<String> headIncludeTransitions, Map<String, Set<String>> headIncludeLabelTransitions,
                                      Set<String> headExcludeTransitions, Map<String, Set<String>> headExcludeLabelTransitions) {

        logger.debug("Unregistering transition: {} - {} - {} - {}", pathType, inclusion, path, labels);

        switch (pathType) {
            case Tail: {
                removeFromSet(inclusion, path, labels, tailIncludeTransitions, tailIncludeLabelTransitions, tailExcludeTransitions,
                        tailExcludeLabelTransitions);
                break;
            }
            case Head: {
                removeFromSet(inclusion, path, labels, headIncludeTransitions, headIncludeLabelTransitions, headExcludeTransitions,
                        headExcludeLabelTransitions);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported path type: " + pathType);
            }
        }

    }

    /**
     * Chooses the include or exclude pair of collections. An Inclusion other than Include or
     * Exclude throws and leaves all sets unchanged.
     */
    private void addToSet(Inclusion inclusion, String path, String[] labels,
                          Set<String> includeTransitions, Map<String, Set<String>> includeLabelTransitions,
                          Set<String> excludeTransitions, Map<String, Set<String>> excludeLabelTransitions) {

        switch (inclusion) {
            case Include: {
                addToSet(path, includeTransitions, includeLabelTransitions, labels);
                break;
            }
            case Exclude: {
                addToSet(path, excludeTransitions, excludeLabelTransitions, labels);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported inclusion: " + inclusion);
            }
        }

    }

    /**
     * Same include or exclude dispatch as addToSet, but for removal.
     */
    private void removeFromSet(Inclusion inclusion, String path, String[] labels,
                               Set<String> includeTransitions, Map<String, Set<String>> includeLabelTransitions,
                               Set<String> excludeTransitions, Map<String, Set<String>> excludeLabelTransitions) {

        switch (inclusion) {
            case Include: {
                removeFromSet(path, includeTransitions, includeLabelTransitions, labels);
                break;
            }
            case Exclude: {
                removeFromSet(path, excludeTransitions, excludeLabelTransitions, labels);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported inclusion: " + inclusion);
            }
        }

    }

    /**
     * A null or empty labels array registers the path globally. Otherwise it is added once per
     * label and the global set is left alone. For example, labels {"Table", "View"} puts the path
     * into two label sets. Adding a path that is already present changes nothing.
     */
    private void addToSet(String path, Set<String> global, Map<String, Set<String>> labelSpecific, String[] labels) {

        if ((labels == null) || (labels.length == 0)) {
            global.add(path);
        } else {
            for (String label : labels) {
                labelSpecific.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())).add(path);
            }
        }

    }

    /**
     * Removal must match how the path was registered: a global registration is removed only with
     * no labels, and a label one only with that label. Unregistering an unseen label creates an
     * empty set for it via computeIfAbsent; removing an absent path does nothing.
     */
    private void removeFromSet(String path, Set<String> global, Map<String, Set<String>> labelSpecific, String[] labels) {

        if ((labels == null) || (labels.length == 0)) {
            global.remove(path);
        } else {
            for (String label : labels) {
                labelSpecific.computeIfAbsent(label, k -> Collections.synchronizedSet(new HashSet<>())).remove(path);
            }
        }

    }

}
