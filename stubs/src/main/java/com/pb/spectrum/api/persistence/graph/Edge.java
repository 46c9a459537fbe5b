// Stand-in for the platform's graph Edge: an edge of the graph store as a statement returned it.
package com.pb.spectrum.api.persistence.graph;

import org.neo4j.graphdb.Relationship;

public class Edge {

    final String id;

    Edge(Relationship relationship) {
        this.id = relationship.getElementId();
    }
}
