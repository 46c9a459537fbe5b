// Stand-in for the platform's GraphResult: the rows of a graph statement read by column.
package com.pb.spectrum.api.persistence.graph.query;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GraphResult extends GraphAggregateResult {

    public GraphResult(List<Map<String, Object>> rows) {
        super(rows);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** The column's value in the first row; null when there is no row. */
    public <T> T getOne(String name, Class<T> type) {
        return rows.isEmpty() ? null : type.cast(rows.get(0).get(name));
    }

    /** The column's values, one a row. */
    public <T> List<T> get(String name, Class<T> type) {
        return rows.stream().map(row -> type.cast(row.get(name))).collect(Collectors.toList());
    }
}
