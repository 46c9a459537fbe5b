// Stand-in for the platform's persistence statements: the entity type, the condition and the bound
// parameters shared by Select, Delete and AggregateSelect.
package com.pb.spectrum.api.persistence.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class Statement<S extends Statement<S>> {

    private final Class<?> entityType;
    private Clause where;
    private final List<Object> parameters = new ArrayList<>();

    Statement(Class<?> entityType) {
        this.entityType = entityType;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Sets the condition of this statement and returns it. */
    public S where(Clause clause) {
        this.where = clause;
        return self();
    }

    /** Binds the next bind marker of the condition. */
    public S addParameter(Object value) {
        parameters.add(value);
        return self();
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    /**
     * Writes "MATCH (n:label) WHERE ..." with the values of the condition in params.
     *
     * @param property maps a field path to its stored property name
     * @param value maps a field value to its stored form
     */
    public String match(String label, Function<String, String> property, Function<Object, Object> value,
            Map<String, Object> params) {
        StringBuilder cypher = new StringBuilder("MATCH (n:`").append(label).append("`)");
        if (where != null) {
            Iterator<Object> bound = parameters.iterator();
            cypher.append(" WHERE ").append(where.toCypher(path -> "n.`" + property.apply(path) + "`", given -> {
                Object v = given == StatementBuilder.BIND_MARKER ? bound.next() : given;
                String name = "p" + params.size();
                params.put(name, value.apply(v));
                return "$" + name;
            }));
        }
        return cypher.toString();
    }
}
