// Stand-in for the platform's graph query VertexCriteria: a vertex of a path pattern, with its
// labels and the property values it must have.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.List;

public class VertexCriteria extends Criteria {

    private final String[] labels;
    private Property[] properties = new Property[0];

    VertexCriteria(List<Criteria> path, String alias, String[] labels) {
        super(path, alias);
        this.labels = labels;
    }

    public VertexCriteria vertexProperties(Property... properties) {
        this.properties = properties;
        return this;
    }

    /** Goes on over an edge of any of the types; a null alias leaves the edge unnamed. */
    public EdgeCriteria relatesTo(Direction direction, String alias, String... types) {
        return new EdgeCriteria(path(), alias, direction, null, types);
    }

    /** Goes on over a chain of edges of the types, of the given length. */
    public EdgeCriteria relatesTo(Direction direction, String alias, Length length, String... types) {
        return new EdgeCriteria(path(), alias, direction, length, types);
    }

    @Override
    void emitElement(StringBuilder builder, EmitterContext context) {
        builder.append('(');
        emitName(builder, labels, ":");
        for (int i = 0; i < properties.length; i++) {
            builder.append(i == 0 ? " {" : ", ");
            properties[i].emit(builder, context);
        }
        builder.append(properties.length > 0 ? "})" : ")");
    }
}
