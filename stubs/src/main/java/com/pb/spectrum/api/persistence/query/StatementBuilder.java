// Stand-in for the platform's persistence StatementBuilder: builds statements and their
// conditions.
package com.pb.spectrum.api.persistence.query;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StatementBuilder {

    static final Object BIND_MARKER = new Object();

    public Select select(Class<?> entityType) {
        return new Select(entityType);
    }

    public Delete delete(Class<?> entityType) {
        return new Delete(entityType);
    }

    public AggregateSelect selectAggregate(Class<?> entityType) {
        return new AggregateSelect(entityType);
    }

    /** A place for a value given later with addParameter, in order. */
    public static Object bindMarker() {
        return BIND_MARKER;
    }

    /** The field (a dotted path for an embedded object) equals the value; a null value means unset. */
    public static Clause eq(String field, Object value) {
        return (property, parameter) -> value == null
                ? property.apply(field) + " IS NULL"
                : property.apply(field) + " = " + parameter.apply(value);
    }

    public static Clause and(Clause... clauses) {
        return (property, parameter) -> Arrays.stream(clauses)
                .map(clause -> "(" + clause.toCypher(property, parameter) + ")")
                .collect(Collectors.joining(" AND "));
    }
}
