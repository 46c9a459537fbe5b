// Stand-in for the platform's GraphAggregateResult: the rows of a graph statement, each its
// values by column name; vertices as Vertex, edges as Edge, counts as Long.
package com.pb.spectrum.api.persistence.graph.query;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GraphAggregateResult implements Iterable<Map<String, Object>> {

    final List<Map<String, Object>> rows;

    public GraphAggregateResult(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /** A new iterator from the first row on each call. */
    @Override
    public Iterator<Map<String, Object>> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }
}
