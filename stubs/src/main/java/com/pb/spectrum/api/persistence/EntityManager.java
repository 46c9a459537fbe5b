// Stand-in for the platform's persistence EntityManager: stores entities as vertices of the
// embedded graph store and runs statements on them as Cypher.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.Statement;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.neo4j.graphdb.GraphDatabaseService;

public class EntityManager {

    private final GraphDatabaseService database;
    private final EntityManagerFactory factory;
    private final Map<Class<?>, EntityMapping> mappings = new ConcurrentHashMap<>();

    EntityManager(EntityManagerFactory factory) {
        this.factory = factory;
        this.database = factory.getDatabase();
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

    private EntityMapping mapping(Class<?> type) {
        return mappings.computeIfAbsent(type, t -> new EntityMapping(t, factory.getObjectMapper()));
    }

    /** Inserts the entity, or replaces the one with the same id, and returns it. */
    public <T> T persist(T entity) {
        EntityMapping mapping = mapping(entity.getClass());
        mapping.generateId(entity);
        Map<String, Object> id = mapping.idProperties(mapping.getId(entity));
        if (id.isEmpty()) {
            throw new PersistenceException("No id set on " + entity.getClass().getName());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("properties", mapping.toProperties(entity));
        String labels = mapping.labels.stream().map(l -> ":`" + l + "`").collect(Collectors.joining());
        database.executeTransactionally("MERGE (n:`" + mapping.label + "` " + idPattern(id)
                + ") SET n = $properties SET n" + labels, params);
        return entity;
    }

    public <T> T find(Class<T> type, Object id) {
        if (id == null) {
            return null;
        }
        EntityMapping mapping = mapping(type);
        Map<String, Object> idProperties = mapping.idProperties(id);
        List<Object> found = rows(mapping, "MATCH (n:`" + mapping.label + "`) WHERE "
                + idCondition(idProperties) + " RETURN properties(n) AS n", Map.of("id", idProperties));
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    public void remove(Class<?> type, Object id) {
        if (id == null) {
            return;
        }
        EntityMapping mapping = mapping(type);
        Map<String, Object> idProperties = mapping.idProperties(id);
        database.executeTransactionally("MATCH (n:`" + mapping.label + "`) WHERE "
                + idCondition(idProperties) + " DETACH DELETE n", Map.of("id", idProperties));
    }

    /** The value of the entity's @Id field. */
    public Object idOf(Object entity) {
        return mapping(entity.getClass()).getId(entity);
    }

    public void remove(Delete delete) {
        Map<String, Object> params = new HashMap<>();
        database.executeTransactionally(match(delete, params) + " DETACH DELETE n", params);
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(Select select) {
        EntityMapping mapping = mapping(select.getEntityType());
        return new Query<>(() -> {
            Map<String, Object> params = new HashMap<>();
            StringBuilder cypher = new StringBuilder(match(select, params)).append(" RETURN properties(n) AS n");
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
            return new ResultSet<>((List<T>) rows(mapping, cypher.toString(), params));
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

    private String match(Statement<?> statement, Map<String, Object> params) {
        EntityMapping mapping = mapping(statement.getEntityType());
        return statement.match(mapping.label, mapping::property, EntityMapping::toStored, params);
    }

    @SuppressWarnings("unchecked")
    private List<Object> rows(EntityMapping mapping, String cypher, Map<String, Object> params) {
        List<Map<String, Object>> rows = database.executeTransactionally(cypher, params,
                result -> result.stream().map(row -> (Map<String, Object>) row.get("n")).collect(Collectors.toList()));
        return rows.stream().map(properties -> stored(mapping, properties).fromProperties(properties))
                .collect(Collectors.toList());
    }

    /** The mapping of the class the properties were stored from, where it is the type's subclass. */
    private EntityMapping stored(EntityMapping mapping, Map<String, Object> properties) {
        Object stored = properties.get(EntityMapping.CLASS);
        if (stored == null || stored.equals(mapping.type.getName())) {
            return mapping;
        }
        try {
            Class<?> storedType = Class.forName((String) stored, false, mapping.type.getClassLoader());
            return mapping.type.isAssignableFrom(storedType) ? mapping(storedType) : mapping;
        } catch (ClassNotFoundException e) {
            throw new PersistenceException("Unknown stored class " + stored, e);
        }
    }

    private static String idPattern(Map<String, Object> idProperties) {
        return "{" + idProperties.keySet().stream()
                .map(k -> "`" + k + "`: $id.`" + k + "`").collect(Collectors.joining(", ")) + "}";
    }

    private static String idCondition(Map<String, Object> idProperties) {
        return idProperties.keySet().stream().map(k -> "n.`" + k + "` = $id.`" + k + "`")
                .collect(Collectors.joining(" AND "));
    }
}
