// Stand-in for the platform's persistence AggregateResult: the aggregate values of a query by
// alias.
package com.pb.spectrum.api.persistence;

import java.util.Map;

public class AggregateResult {

    private final Map<String, Object> values;

    AggregateResult(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String alias) {
        return values.get(alias);
    }
}
