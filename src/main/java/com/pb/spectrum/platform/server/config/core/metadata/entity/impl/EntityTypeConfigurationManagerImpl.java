/*
 * Keeps an in-memory catalog of entity types per product and queries a graph store for entities of
 * a chosen type. The start method loads the platform types from a bundled JSON resource and
 * registers them. Registration links each type under its declared parents and keeps only
 * parentless types at top level, so child types are reached through their parents. listEntities
 * resolves a type name across that catalog, builds a graph match on the type's label with an
 * optional id filter and optional matches to child types, and maps returned vertices to
 * EntityValue objects. The ACL manager, object mapper and graph provider setters must run before
 * start or listEntities.
 */
package com.pb.spectrum.platform.server.config.core.metadata.entity.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.Match;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityException;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityParameter;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityValue;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.entity.EntityTypeConfigurationManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=EntityTypeConfigurationManager",
        description = "Entity Type Configuration Manager")
public class EntityTypeConfigurationManagerImpl implements EntityTypeConfigurationManager {
    private static final Logger log = LoggerFactory.getLogger(EntityTypeConfigurationManagerImpl.class);
    /**
     * Upper bound of the path length for non-version child matches; with 1, Length.range(1, 1)
     * reaches only direct neighbours of the parent vertex.
     */
    private int MAX_RELATIONSHIP = 1;
    private GraphProvider graphProvider;
    private AclConfigurationManager aclConfigurationManager;
    private ObjectMapper objectMapper;
    /**
     * Maps a product key to its top-level entity types; the stored list is the same object that
     * registerEntityTypes trims afterwards, and types with parents live only in their parents'
     * children.
     */
    private ConcurrentMap<String, List<EntityType>> deployedEntityTypes = new ConcurrentHashMap<>();

    public void setAclConfigurationManager(AclConfigurationManager mgr) {
        this.aclConfigurationManager = mgr;
    }

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void setJsonObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Reads the bundled entities.json, decoded by IOUtils.toString with the platform default
     * charset, parses it to a list of EntityType and registers it under the "platform" key,
     * replacing any list already stored there.
     */
    public void start() throws IOException {
        aclConfigurationManager.registerType("Metadata Insights.Lineage Impact Analysis", 1, true);
        String entities = IOUtils.toString(this.getClass().getClassLoader().getResourceAsStream("com/pb/spectrum/platform/server/config/core/metadata/entity/entities.json"));
        List<EntityType> entityTypesDefinition = objectMapper.readValue(entities, new TypeReference<List<EntityType>>() {
        });
        registerEntityTypes("platform", entityTypesDefinition);
    }

    @Override
    public void registerEntityTypes(String product, List<EntityType> entityTypes) {
        // Stored before linking so that updateParents, which finds parents through getEntityType
        // and so through this map, can find parents declared anywhere in the same list, even after
        // the child.
        deployedEntityTypes.put(product, entityTypes);
        updateParents(entityTypes);

        // Runs after linking and changes the list already put in the map, so a mutable list is
        // needed. Example: [A, B with parents [A]] gives A the child B and leaves [A] stored for
        // the product.
        entityTypes.removeIf(t -> (t.getParents() != null && t.getParents().size() > 0));
    }

    /**
     * Only the map entry goes; types of this product that were added as children of other
     * products' types stay attached there.
     */
    public void unregisterEntityTypes(String product) {
        deployedEntityTypes.remove(product);
    }

    @ManagedOperation(description = "List of all EntityTypes")
    public Collection<EntityType> listEntityTypes() throws EntityException {

        // Copies the top-level types of every product into a fresh list; child types are not
        // listed on their own, and product order follows the map's iteration order.
        List<EntityType> types = new ArrayList<>();
        deployedEntityTypes.values().forEach(types::addAll);

        return types;
    }

    @Override
    public EntityType getEntityType(String name) throws EntityException {
        // Returns null, not an exception, when neither a type nor a nested child has the name.
        return getType(name, listEntityTypes());
    }

    /**
     * Without a filter value, or when the type has no children, vertices of the type itself are
     * returned; with a value and children, the type is filtered by id, each child is joined by an
     * optional match, and only child entities are returned.
     */
    @Transactional
    public Collection<EntityValue> listEntities(EntityParameter entityParameter, long skip, long limit) throws EntityException {
        GraphStatementBuilder statementBuilder = graphProvider.getGraphStatementBuilder();
        Graph graph = graphProvider.getGraph();
        List<VertexCriteria> criterias = new ArrayList<>();
        List<Operator> operators = new ArrayList<>();

        // The lookup ignores case and searches nested children, so a child type name can be
        // queried directly.
        EntityType type = getType(entityParameter.getType(), listEntityTypes());
        criterias.addAll(buildCriteria(type));
        // Yields at most one operator, an equality test of the type's id field against the
        // requested value.
        operators.addAll(buildOperators(entityParameter, type));
        // Holds the types whose aliases getResult reads back; in the child branch the queried type
        // is not added, so its own vertices are not returned.
        List<EntityType> types = new ArrayList<>();
        Match match = statementBuilder.match(criterias.toArray(new VertexCriteria[criterias.size()]));

        // With no value there is no where clause, so every vertex of the type is returned, paged
        // by skip and limit.
        if (operators.size() > 0) {
            match.where(Operators.and(operators.toArray(new Operator[operators.size()])));
        }

        Result[] result;

        // Uses the same empty-value test as buildOperators, so this branch always has the id
        // filter to reuse.
        if (type.getChildren().size() > 0 && entityParameter.getValue() != null && !entityParameter.getValue().equals("")) {


            for (EntityType t : type.getChildren()) {

                types.add(t);
                criterias = buildCriteriaParent(type, t);
                // Each child adds an optional match from the parent alias to the child alias and
                // repeats the same id filter on the parent.
                match.optionalMatch(criterias.toArray(new VertexCriteria[criterias.size()])).where(Operators.and(operators.toArray(new Operator[operators.size()])));
            }
            result = buildResult(types);
        } else {
            types.add(type);
            // A single alias equal to the type name, the alias that buildCriteria gives the
            // vertex.
            result = new Result[]{Results.alias(type.getName())};
        }
        // Ordering always uses the queried type's id field, also when only children are returned.
        OrderBy orderBy = buildOrderBy(type);
        match.returnValue(result).skip(skip).limit(limit).orderBy(orderBy);

        GraphResult graphResult = graph.query(match);

        return getResult(graphResult, types);
    }

    /**
     * Depth-first search that ignores case: each type is compared before its children and the
     * first match in list order wins, or null if none matches.
     */
    private EntityType getType(String type, Collection<EntityType> types) {

        EntityType result = null;
        for (EntityType entityType : types) {
            if (entityType.getName().equalsIgnoreCase(type)) {
                result = entityType;
                break;
            }

            if (entityType.getChildren() != null && entityType.getChildren().size() > 0) {
                result = getType(type, entityType.getChildren());
                if (result != null) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Attaches each type with parents as a child of every parent found by name; a missing parent
     * or a lookup error is logged and skipped, and children are walked recursively so nested
     * declarations are linked too.
     */
    private void updateParents(List<EntityType> entityType) {

        for (EntityType entity : entityType) {
            try {
                if (entity.getParents() != null && entity.getParents().size() > 0) {
                    for (String parent : entity.getParents()) {
                        EntityType p = getEntityType(parent);
                        if (p == null) {
                            log.error("Error to set parent for entity " + entity.getName());
                            continue;
                        }
                        p.addChild(entity);
                    }
                }

                if (entity.getChildren() != null && entity.getChildren().size() > 0) {
                    // Iterates a copy because addChild calls made during the recursion may change
                    // the children list being walked.
                    List<EntityType> temp = new ArrayList<>(entity.getChildren());
                    updateParents(temp);
                }

            } catch (EntityException e) {
                log.error("Error to set parent for entity " + entity.getName());
            }
        }
    }

    /**
     * Aliases the vertex by the type name and matches on the type's label name; buildResult,
     * buildOperators and getResult use that alias.
     */
    private List<VertexCriteria> buildCriteria(EntityType type) {

        List<VertexCriteria> result = new ArrayList<>();

        result.add(Criteria.match(type.getName(), type.getLabelName()));

        return result;
    }

    private List<VertexCriteria> buildCriteriaParent(EntityType typeParent, EntityType type) {

        List<VertexCriteria> result = new ArrayList<>();

        // Yields an empty list when either type is null.
        if (type != null && typeParent != null) {
            // The two version types are joined through a relationship aliased "rel" with label
            // exposed or currentSaved, in either direction, so the edge can be returned with the
            // vertex.
            if (type.getName().equalsIgnoreCase("dataflowversion") || type.getName().equalsIgnoreCase("processflowversion")) {
                result.add(Criteria.match(typeParent.getName(), typeParent.getLabelName()).relatesTo(Direction.BOTH, "rel", "exposed", "currentSaved")
                        .vertex(type.getName(), type.getLabelName()));
            } else {
                // Other children use an unaliased relationship of length 1 to MAX_RELATIONSHIP in
                // either direction.
                result.add(Criteria.match(typeParent.getName(), typeParent.getLabelName()).relatesTo(Direction.BOTH, null, Length.range(1, MAX_RELATIONSHIP))
                        .vertex(type.getName(), type.getLabelName()));
            }
        }
        return result;
    }

    private List<Operator> buildOperators(EntityParameter current, EntityType type) {

        List<Operator> results = new ArrayList<>();
        // Null and empty values both mean no filter.
        if (current.getValue() != null && !current.getValue().equals("")) {
            results.add(Operators.eq(Operands.field(type.getName(), type.getFieldIdName()), Operands.value(current.getValue())));
        }
        return results;
    }

    /**
     * A null type is rejected with EntityException.
     */
    private OrderBy buildOrderBy(EntityType type) throws EntityException {
        if (type != null) {
            return new OrderBy(Operands.field(type.getName(), type.getFieldIdName()), true);
        } else {
            throw new EntityException("Undefined entity type");
        }
    }

    /**
     * Adds one alias per non-null type in list order, plus "rel" after each version type so the
     * joining edge is returned too.
     */
    private Result[] buildResult(List<EntityType> types) throws EntityException {

        List<Result> results = new ArrayList<>();

        for (EntityType type : types) {
            if (type != null) {
                results.add(Results.alias(type.getName()));
                if (type.getName().equalsIgnoreCase("dataflowversion") || type.getName().equalsIgnoreCase("processflowversion")) {
                    results.add(Results.alias("rel"));
                }
            }
        }

        return results.toArray(new Result[results.size()]);
    }

    private List<EntityValue> getResult(GraphResult graphResult, List<EntityType> types) {
        // An empty result gives an immutable empty list rather than a new ArrayList.
        if (graphResult.isEmpty()) {
            return Collections.emptyList();
        }

        List<EntityValue> result = new ArrayList<>();

        // Values come out grouped by type in the order of types, not row by row.
        for (EntityType type : types) {
            List<Vertex> verticesResult = graphResult.get(type.getName(), Vertex.class);
            if (verticesResult == null) continue;
            for (Vertex vertex : verticesResult) {

                // Skips null vertices and, when the type names a visibility field, vertices whose
                // property there is false.
                if (vertex == null || (type.getFieldIsVisibleName() != null && !type.getFieldIsVisibleName().equals("") && !(Boolean) vertex.getProperty(type.getFieldIsVisibleName())))
                    continue;
                if (type.getName().equalsIgnoreCase("dataflowversion") || type.getName().equalsIgnoreCase("processflowversion")) {
                    // the label of the last exposed or currentSaved edge found is used as the value label
                    String edgeType = "";
                    // With several such edges the label depends on iteration order, and with none the
                    // label is empty.
                    for (Edge edge : vertex.getEdges(Direction.BOTH)) {
                        if ("exposed".equals(edge.getLabel()) || "currentSaved".equals(edge.getLabel())) {
                            edgeType = edge.getLabel();
                        }
                    }
                    result.add(new EntityValue((Serializable) vertex.getProperty(type.getFieldIdName()), edgeType, type.getName()));
                } else {
                    // Other types take their label from the property named by the type's label
                    // field.
                    result.add(new EntityValue((Serializable) vertex.getProperty(type.getFieldIdName()), (Serializable) vertex.getProperty(type.getFieldLabelName()), type.getName()));
                }
            }
        }
        return result;
    }
}
