package com.pb.spectrum.platform.server.config.core.metadata.graph;

import com.pb.spectrum.api.persistence.graph.Vertex;

/**
 * An impact analysis or lineage result.
 */
public class LIAResult {

    /**
     * Root vertex returned by the metadata query procedure, or whatever the graph result yielded
     * for alias "n0"; it is stored as given.
     */
    private Vertex vertex;

    private boolean maxReached;

    public LIAResult(Vertex vertex, boolean maxReached) {
        this.vertex = vertex;
        this.maxReached = maxReached;
    }

    /**
     * Gets the result vertex.
     *
     * @return Returns the result vertex.
     */
    public Vertex getVertex() {
        return vertex;
    }

    /**
     * Indicates if the maximum node count was reached or exceeded.
     *
     * @return Returns true if the max node count has been reached, false otherwise.
     */
    public boolean isMaxReached() {
        return maxReached;
    }

}
