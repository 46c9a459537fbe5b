// Stand-in for the platform's persistence RelationshipManager: makes and removes edges between
// the vertices of stored entities, found by entity type and id, or by the entities themselves (their
// class and @Id), or - at the far end - by vertex label and the value of one property. Where either
// entity or vertex is missing, nothing is done. Edges made between entities given as objects are told
// apart by their properties, so one pair may have an edge of a type for each set of properties.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class RelationshipManager {

    private final EntityManager entityManager;

    public RelationshipManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /** Makes an edge of the type from the one entity to the other, unless there is one, and sets its properties. */
    public void relate(Class<?> fromType, Object fromId, String type, Class<?> toType, Object toId,
            RelationshipProperty... properties) {
        run(fromType, fromId, toType, toId, "MERGE (a)-[r:`" + type + "`]->(b) SET r += $properties",
                properties(properties));
    }

    /** Makes an edge of the type with the properties from the one stored entity to the other, unless there is one. */
    public void relate(Object from, String type, Object to, RelationshipProperty... properties) {
        if (from != null && to != null) {
            Map<String, Object> edgeProperties = properties(properties);
            run(from.getClass(), entityManager.idOf(from), to.getClass(), entityManager.idOf(to),
                    "MERGE (a)-[r:`" + type + "` " + pattern(edgeProperties) + "]->(b)", edgeProperties);
        }
    }

    /**
     * Makes an edge of the type with the properties from the stored entity to each vertex with the
     * label whose property has the value, unless there is one.
     */
    public void relate(Object from, String type, String toLabel, String toProperty, Object toValue,
            RelationshipProperty... properties) {
        if (from == null || toValue == null) {
            return;
        }
        Map<String, Object> fromKey = key(from.getClass(), entityManager.idOf(from));
        if (fromKey != null) {
            Map<String, Object> edgeProperties = properties(properties);
            entityManager.database.executeTransactionally(match("a", from.getClass(), "from", fromKey)
                    + " MATCH (b:`" + toLabel + "` {`" + toProperty + "`: $value}) MERGE (a)-[r:`" + type + "` "
                    + pattern(edgeProperties) + "]->(b)", Map.of("from", fromKey,
                    "value", EntityMapping.toStored(toValue), "properties", edgeProperties));
        }
    }

    /** Removes the edges of the type from the one stored entity to the other. */
    public void unrelate(Object from, String type, Object to) {
        if (from != null && to != null) {
            unrelate(from.getClass(), entityManager.idOf(from), type, to.getClass(), entityManager.idOf(to));
        }
    }

    /** Removes the edges of the type from the one entity to the other. */
    public void unrelate(Class<?> fromType, Object fromId, String type, Class<?> toType, Object toId) {
        run(fromType, fromId, toType, toId, "MATCH (a)-[r:`" + type + "`]->(b) DELETE r", Map.of());
    }

    /** Removes the stored entity's edges of the type that go the given way from it. */
    public void unrelate(Object entity, String type, Direction direction) {
        Map<String, Object> key = entity == null ? null : key(entity.getClass(), entityManager.idOf(entity));
        if (key != null) {
            String edge = direction == Direction.OUTGOING ? "-[r:`" + type + "`]->"
                    : direction == Direction.INCOMING ? "<-[r:`" + type + "`]-" : "-[r:`" + type + "`]-";
            entityManager.database.executeTransactionally(match("a", entity.getClass(), "from", key)
                    + " MATCH (a)" + edge + "() DELETE r", Map.of("from", key));
        }
    }

    /** Removes the edges of the type, either way, of each vertex with the label whose property has the value. */
    public void unrelate(String label, String property, Object value, String type) {
        if (value != null) {
            entityManager.database.executeTransactionally("MATCH (a:`" + label + "` {`" + property
                    + "`: $value})-[r:`" + type + "`]-() DELETE r", Map.of("value", EntityMapping.toStored(value)));
        }
    }

    /** How many vertices with the label are linked to the stored entity by edges of the type, either way. */
    public long countRelated(Object entity, String type, String label) {
        Map<String, Object> key = entity == null ? null : key(entity.getClass(), entityManager.idOf(entity));
        if (key == null) {
            return 0;
        }
        return entityManager.database.executeTransactionally(match("a", entity.getClass(), "from", key)
                + " MATCH (a)-[:`" + type + "`]-(b:`" + label + "`) RETURN count(DISTINCT b) AS n", Map.of("from", key),
                result -> result.hasNext() ? ((Number) result.next().get("n")).longValue() : 0L);
    }

    /** Runs the change on the vertices "a" and "b" of the two entities. */
    private void run(Class<?> fromType, Object fromId, Class<?> toType, Object toId, String change,
            Map<String, Object> edgeProperties) {
        Map<String, Object> fromKey = key(fromType, fromId);
        Map<String, Object> toKey = key(toType, toId);
        if (fromKey == null || toKey == null) {
            return;
        }
        Map<String, Object> params = Map.of("from", fromKey, "to", toKey, "properties", edgeProperties);
        entityManager.database.executeTransactionally(match("a", fromType, "from", fromKey) + " "
                + match("b", toType, "to", toKey) + " " + change, params);
    }

    /** The stored properties that identify the entity; null without an id. */
    private Map<String, Object> key(Class<?> type, Object id) {
        return id == null ? null : entityManager.mapping(type).idProperties(id);
    }

    private String match(String alias, Class<?> type, String parameter, Map<String, Object> key) {
        return "MATCH (" + alias + ":`" + entityManager.mapping(type).label + "`) WHERE "
                + EntityManager.idCondition(alias, parameter, key);
    }

    /** The properties as stored; those without a value are left out. */
    private static Map<String, Object> properties(RelationshipProperty... properties) {
        Map<String, Object> edgeProperties = new HashMap<>();
        for (RelationshipProperty property : properties) {
            if (property.value != null) {
                edgeProperties.put(property.name, EntityMapping.toStored(property.value));
            }
        }
        return edgeProperties;
    }

    /** The pattern that matches an edge with the properties, given as the parameter "properties". */
    private static String pattern(Map<String, Object> edgeProperties) {
        return edgeProperties.keySet().stream().map(k -> "`" + k + "`: $properties.`" + k + "`")
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
