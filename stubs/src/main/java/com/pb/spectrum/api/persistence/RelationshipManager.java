// Stand-in for the platform's persistence RelationshipManager: makes and removes edges between
// the vertices of stored entities, found by entity type and id, or by the entities themselves (their
// class and @Id). Where either entity or vertex is missing, nothing is done.
package com.pb.spectrum.api.persistence;

import java.util.HashMap;
import java.util.Map;

public class RelationshipManager {

    private final EntityManager entityManager;

    public RelationshipManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /** Makes an edge of the type from the one entity to the other, unless there is one, and sets its properties. */
    public void relate(Class<?> fromType, Object fromId, String type, Class<?> toType, Object toId,
            RelationshipProperty... properties) {
        Map<String, Object> edgeProperties = new HashMap<>();
        for (RelationshipProperty property : properties) {
            edgeProperties.put(property.name, EntityMapping.toStored(property.value));
        }
        run(fromType, fromId, toType, toId, "MERGE (a)-[r:`" + type + "`]->(b) SET r += $properties", edgeProperties);
    }

    /** Makes an edge of the type from the one stored entity to the other, unless there is one. */
    public void relate(Object from, String type, Object to) {
        if (from != null && to != null) {
            relate(from.getClass(), entityManager.idOf(from), type, to.getClass(), entityManager.idOf(to));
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

    /** Runs the change on the vertices "a" and "b" of the two entities. */
    private void run(Class<?> fromType, Object fromId, Class<?> toType, Object toId, String change,
            Map<String, Object> edgeProperties) {
        if (fromId == null || toId == null) {
            return;
        }
        EntityMapping from = entityManager.mapping(fromType);
        EntityMapping to = entityManager.mapping(toType);
        Map<String, Object> fromKey = from.idProperties(fromId);
        Map<String, Object> toKey = to.idProperties(toId);
        Map<String, Object> params = Map.of("from", fromKey, "to", toKey, "properties", edgeProperties);
        entityManager.database.executeTransactionally("MATCH (a:`" + from.label + "`) WHERE "
                + EntityManager.idCondition("a", "from", fromKey) + " MATCH (b:`" + to.label + "`) WHERE "
                + EntityManager.idCondition("b", "to", toKey) + " " + change, params);
    }
}
