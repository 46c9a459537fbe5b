// Stand-in for the platform's GraphProvider: the graph of the store an EntityManagerFactory owns,
// and a statement builder for it.
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.EntityManagerFactory;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;

public class GraphProvider {

    private final Graph graph;
    private final GraphStatementBuilder graphStatementBuilder = new GraphStatementBuilder();

    public GraphProvider(EntityManagerFactory entityManagerFactory) {
        this.graph = new Graph(entityManagerFactory.getDatabase());
    }

    public Graph getGraph() {
        return graph;
    }

    public GraphStatementBuilder getGraphStatementBuilder() {
        return graphStatementBuilder;
    }
}
