// Stand-in for the platform's persistence EntityManager: stores entities as vertices of the
// embedded graph store and runs statements on them as Cypher. The entities a @Relationship field
// holds are stored as vertices of their own, joined to the owner's by edges in the field's order;
// a read builds fresh objects each time, so the caller may change what it gets.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.Statement;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Transaction;

public class EntityManager {

    /** The edge property that keeps the place of a related entity in its field. */
    private static final String INDEX = "_index";

    final GraphDatabaseService database;
    private final EntityManagerFactory factory;
    private final Graph graph;
    private final Map<Class<?>, EntityMapping> mappings = new ConcurrentHashMap<>();

    EntityManager(EntityManagerFactory factory) {
        this.factory = factory;
        this.database = factory.getDatabase();
        this.graph = new GraphProvider(factory).getGraph();
    }

    /** Makes the mapping of the type and the store indexes its @Indexes name. */
    public void registerEntity(Class<?> type) {
        EntityMapping mapping = mapping(type);
        Indexes indexes = type.getAnnotation(Indexes.class);
        for (Index index : indexes == null ? new Index[0] : indexes.value()) {
            String properties = Arrays.stream(index.fields()).map(f -> "n.`" + mapping.property(f) + "`")
                    .collect(Collectors.joining(", "));
            database.executeTransactionally("CREATE INDEX IF NOT EXISTS FOR (n:`" + mapping.label + "`) ON (" + properties + ")");
        }
    }

    EntityMapping mapping(Class<?> type) {
        return mappings.computeIfAbsent(type, t -> new EntityMapping(t, factory.getObjectMapper()));
    }

    /**
     * Inserts the entity, or replaces the one with the same id, and returns it. The entities of its
     * relationship fields are written too, and its edges of those fields lead to them alone.
     */
    public <T> T persist(T entity) {
        inTransaction(tx -> write(tx, entity, new IdentityHashMap<>()));
        return entity;
    }

    private Node write(Transaction tx, Object entity, Map<Object, Node> written) {
        Node node = written.get(entity);
        if (node != null) {
            return node;
        }
        EntityMapping mapping = mapping(entity.getClass());
        mapping.generateId(entity);
        Map<String, Object> params = new HashMap<>();
        params.put("properties", mapping.toProperties(entity));
        String labels = mapping.labels.stream().map(l -> ":`" + l + "`").collect(Collectors.joining());
        String create = "CREATE (n" + labels + ")";
        if (mapping.hasId()) {
            Map<String, Object> id = mapping.idProperties(mapping.getId(entity));
            if (id.isEmpty()) {
                throw new PersistenceException("No id set on " + entity.getClass().getName());
            }
            params.put("id", id);
            create = "MERGE (n:`" + mapping.label + "` " + idPattern(id) + ")";
        }
        node = (Node) tx.execute(create + " SET n = $properties SET n" + labels + " RETURN n", params).next().get("n");
        written.put(entity, node);
        for (EntityMapping.Relation relation : mapping.relations) {
            List<Node> related = new ArrayList<>();
            for (Object value : relation.values(entity)) {
                related.add(write(tx, value, written));
            }
            relate(node, relation, related);
        }
        return node;
    }

    /**
     * Makes the node's edges of the relation lead to the related nodes, in order: an edge to a node
     * still related is kept with its properties, the others are deleted, and so are their EMBEDDED
     * entities that no other owner holds.
     */
    private void relate(Node node, EntityMapping.Relation relation, List<Node> related) {
        List<Relationship> before = edges(node, relation);
        RelationshipType type = RelationshipType.withName(relation.type);
        for (int i = 0; i < related.size(); i++) {
            Node other = related.get(i);
            Relationship edge = before.stream().filter(e -> e.getOtherNode(node).equals(other)).findFirst()
                    .orElseGet(() -> relation.outgoing ? node.createRelationshipTo(other, type)
                            : other.createRelationshipTo(node, type));
            before.remove(edge);
            edge.setProperty(INDEX, i);
        }
        for (Relationship edge : before) {
            Node other = edge.getOtherNode(node);
            edge.delete();
            if (relation.embedded && !owned(other, relation)) {
                delete(other);
            }
        }
    }

    private static List<Relationship> edges(Node node, EntityMapping.Relation relation) {
        List<Relationship> edges = new ArrayList<>();
        node.getRelationships(relation.outgoing ? Direction.OUTGOING : Direction.INCOMING,
                RelationshipType.withName(relation.type)).forEach(edges::add);
        return edges;
    }

    /** Whether an owner holds the node through an edge of the relation. */
    private static boolean owned(Node node, EntityMapping.Relation relation) {
        return node.hasRelationship(relation.outgoing ? Direction.INCOMING : Direction.OUTGOING,
                RelationshipType.withName(relation.type));
    }

    /** Deletes the node, its edges and the entities of its EMBEDDED relations that no other owner holds. */
    private void delete(Node node) {
        for (EntityMapping.Relation relation : stored(mapping(Object.class), node.getAllProperties()).relations) {
            if (relation.embedded) {
                for (Relationship edge : edges(node, relation)) {
                    Node other = edge.getOtherNode(node);
                    edge.delete();
                    if (!owned(other, relation)) {
                        delete(other);
                    }
                }
            }
        }
        List<Relationship> edges = new ArrayList<>();
        node.getRelationships().forEach(edges::add);
        edges.forEach(Relationship::delete);
        node.delete();
    }

    /** A fresh copy of the stored entity, with the entities of its relationship fields; null when none. */
    public <T> T find(Class<T> type, Object id) {
        if (id == null) {
            return null;
        }
        EntityMapping mapping = mapping(type);
        Map<String, Object> idProperties = mapping.idProperties(id);
        List<Object> found = read(mapping, "MATCH (n:`" + mapping.label + "`) WHERE "
                + idCondition("n", "id", idProperties) + " RETURN n", Map.of("id", idProperties));
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    /** Removes the entity and the entities its EMBEDDED relationship fields hold. */
    public void remove(Class<?> type, Object id) {
        if (id == null) {
            return;
        }
        EntityMapping mapping = mapping(type);
        Map<String, Object> idProperties = mapping.idProperties(id);
        delete("MATCH (n:`" + mapping.label + "`) WHERE " + idCondition("n", "id", idProperties),
                Map.of("id", idProperties));
    }

    /** The value of the entity's @Id field. */
    public Object idOf(Object entity) {
        return mapping(entity.getClass()).getId(entity);
    }

    public void remove(Delete delete) {
        Map<String, Object> params = new HashMap<>();
        delete(match(delete, params), params);
    }

    private void delete(String match, Map<String, Object> params) {
        inTransaction(tx -> {
            tx.execute(match + " RETURN n", params).stream().map(row -> (Node) row.get("n"))
                    .collect(Collectors.toList()).forEach(this::delete);
            return null;
        });
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(Select select) {
        EntityMapping mapping = mapping(select.getEntityType());
        return new Query<>(() -> {
            Map<String, Object> params = new HashMap<>();
            StringBuilder cypher = new StringBuilder(match(select, params)).append(" RETURN n");
            if (!select.getOrderBy().isEmpty()) {
                cypher.append(" ORDER BY ").append(select.getOrderBy().stream()
                        .map(f -> "n.`" + mapping.property(f) + "`").collect(Collectors.joining(", ")));
            }
            if (select.getSkipResults() != null) {
                cypher.append(" SKIP ").append(select.getSkipResults());
            }
            if (select.getMaxResults() != null) {
                cypher.append(" LIMIT ").append(select.getMaxResults());
            }
            return new ResultSet<>((List<T>) read(mapping, cypher.toString(), params));
        });
    }

    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(AggregateSelect select) {
        return new Query<>(() -> {
            Map<String, Object> params = new HashMap<>();
            String alias = select.getCountAlias();
            Map<String, Object> values = database.executeTransactionally(
                    match(select, params) + " RETURN count(n) AS `" + alias + "`", params,
                    result -> result.hasNext() ? result.next() : Map.of());
            return new ResultSet<>(List.of((T) new AggregateResult(values)));
        });
    }

    /**
     * A graph statement whose rows are mapped to the type: a row of one vertex as the entity stored
     * there, a row of one map, or any other row, as the stored fields of the type by name. A row of
     * one null gives nothing.
     */
    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(GraphStatement statement, Class<T> type) {
        EntityMapping mapping = mapping(type);
        return new Query<>(() -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            graph.aggregateQuery(statement).forEach(rows::add);
            return new ResultSet<>(inTransaction(tx -> {
                Map<String, Object> read = new HashMap<>();
                List<T> entities = new ArrayList<>();
                for (Map<String, Object> row : rows) {
                    Object only = row.size() == 1 ? row.values().iterator().next() : row;
                    if (only instanceof Vertex) {
                        entities.add(type.cast(read(mapping, tx.getNodeByElementId(((Vertex) only).getId()), read)));
                    } else if (only != null) {
                        Map<String, Object> properties = only instanceof Map ? (Map<String, Object>) only : row;
                        entities.add(type.cast(stored(mapping, properties).fromProperties(properties)));
                    }
                }
                return entities;
            }));
        });
    }

    /** The schemas of the entity types used so far whose fields have relationships. */
    public Set<GraphSchema> getGraphSchemas() {
        Set<GraphSchema> schemas = new LinkedHashSet<>();
        for (EntityMapping mapping : new ArrayList<>(mappings.values())) {
            if (!mapping.relations.isEmpty()) {
                GraphSchema schema = new GraphSchema(mapping.label);
                mapping.relations.forEach(r -> schema.add(r.type, r.outgoing, mapping(r.elementType).label));
                schemas.add(schema);
            }
        }
        return schemas;
    }

    private String match(Statement<?> statement, Map<String, Object> params) {
        EntityMapping mapping = mapping(statement.getEntityType());
        return statement.match(mapping.label, mapping::property, EntityMapping::toStored, params);
    }

    /** The entities stored at the vertices "n" the statement returns. */
    private List<Object> read(EntityMapping mapping, String cypher, Map<String, Object> params) {
        return inTransaction(tx -> {
            Map<String, Object> read = new HashMap<>();
            return tx.execute(cypher, params).stream().map(row -> read(mapping, (Node) row.get("n"), read))
                    .collect(Collectors.toList());
        });
    }

    /** The entity stored at the node, with its relationship fields; each node read once a call. */
    private Object read(EntityMapping mapping, Node node, Map<String, Object> read) {
        Object entity = read.get(node.getElementId());
        if (entity != null) {
            return entity;
        }
        Map<String, Object> properties = node.getAllProperties();
        EntityMapping stored = stored(mapping, properties);
        entity = stored.fromProperties(properties);
        read.put(node.getElementId(), entity);
        for (EntityMapping.Relation relation : stored.relations) {
            List<Relationship> edges = edges(node, relation);
            edges.sort(Comparator.comparingInt(edge -> ((Number) edge.getProperty(INDEX, 0)).intValue()));
            List<Object> values = new ArrayList<>();
            for (Relationship edge : edges) {
                values.add(read(mapping(relation.elementType), edge.getOtherNode(node), read));
            }
            relation.set(entity, values);
        }
        return entity;
    }

    /** The mapping of the class the properties were stored from, where it is the type's subclass. */
    private EntityMapping stored(EntityMapping mapping, Map<String, Object> properties) {
        Object stored = properties.get(EntityMapping.CLASS);
        if (stored == null || stored.equals(mapping.type.getName())) {
            return mapping;
        }
        try {
            ClassLoader loader = mapping.type.getClassLoader();
            Class<?> storedType = Class.forName((String) stored, false,
                    loader != null ? loader : EntityManager.class.getClassLoader());
            return mapping.type.isAssignableFrom(storedType) ? mapping(storedType) : mapping;
        } catch (ClassNotFoundException e) {
            throw new PersistenceException("Unknown stored class " + stored, e);
        }
    }

    /** Does the work in a transaction of its own and commits it. */
    <R> R inTransaction(Function<Transaction, R> work) {
        try (Transaction tx = database.beginTx()) {
            R result = work.apply(tx);
            tx.commit();
            return result;
        }
    }

    private static String idPattern(Map<String, Object> idProperties) {
        return "{" + idProperties.keySet().stream()
                .map(k -> "`" + k + "`: $id.`" + k + "`").collect(Collectors.joining(", ")) + "}";
    }

    /** The condition that the aliased vertex has the id properties given as the parameter. */
    static String idCondition(String alias, String parameter, Map<String, Object> idProperties) {
        return idProperties.keySet().stream().map(k -> alias + ".`" + k + "` = $" + parameter + ".`" + k + "`")
                .collect(Collectors.joining(" AND "));
    }
}
