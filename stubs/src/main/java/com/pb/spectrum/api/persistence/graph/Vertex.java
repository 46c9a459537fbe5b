// Stand-in for the platform's graph Vertex: a vertex of the graph store as a statement returned
// it: its properties as they were then, its neighbours read from the store when asked for. A
// vertex of an impact analysis or lineage result leads only over the edges of that result.
package com.pb.spectrum.api.persistence.graph;

import java.util.Map;
import java.util.Set;

import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.NotFoundException;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;

public class Vertex {

    private final Graph graph;
    private final String id;
    private final Map<String, Object> properties;
    private final Set<String> edges;

    /** @param edges the ids of the edges the vertex leads over; null for all */
    Vertex(Graph graph, Node node, Set<String> edges) {
        this.graph = graph;
        this.id = node.getElementId();
        this.properties = node.getAllProperties();
        this.edges = edges;
    }

    /** The store's id of the vertex. */
    public String getId() {
        return id;
    }

    /** The property as stored (a date as epoch Long, an enum by name); null when unset. */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** The vertex at the other end of an edge of the type; null when there is none. */
    public Vertex getVertex(String type, Direction direction) {
        return graph.transaction(tx -> {
            Node node;
            try {
                node = tx.getNodeByElementId(id);
            } catch (NotFoundException e) {
                return null;
            }
            for (Relationship edge : node.getRelationships(org.neo4j.graphdb.Direction.valueOf(direction.name()),
                    RelationshipType.withName(type))) {
                if (edges == null || edges.contains(edge.getElementId())) {
                    return new Vertex(graph, edge.getOtherNode(node), edges);
                }
            }
            return null;
        });
    }

    /** The edges of the vertex in the direction, among those it leads over. */
    public java.util.List<Edge> getEdges(Direction direction) {
        return graph.transaction(tx -> {
            java.util.List<Edge> result = new java.util.ArrayList<>();
            for (Relationship edge : tx.getNodeByElementId(id).getRelationships(org.neo4j.graphdb.Direction.valueOf(direction.name()))) {
                if (edges == null || edges.contains(edge.getElementId())) {
                    result.add(new Edge(edge));
                }
            }
            return result;
        });
    }
}
