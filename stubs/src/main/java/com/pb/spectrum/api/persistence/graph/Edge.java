// Stand-in for the platform's graph Edge: an edge of the graph store as a statement returned it.
package com.pb.spectrum.api.persistence.graph;

import org.neo4j.graphdb.Relationship;

public class Edge {

    final String id;
    private final String label;

    Edge(Relationship relationship) {
        this.id = relationship.getElementId();
        this.label = relationship.getType().name();
    }

    /** The type of the edge. */
    public String getLabel() {
        return label;
    }
}
