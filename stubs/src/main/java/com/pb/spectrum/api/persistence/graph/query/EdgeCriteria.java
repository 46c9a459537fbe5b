// Stand-in for the platform's graph query EdgeCriteria: an edge, or a chain of edges, of a path
// pattern, followed by the vertex it leads to.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.List;

public class EdgeCriteria extends Criteria {

    private final Direction direction;
    private final Length length;
    private final String[] types;

    EdgeCriteria(List<Criteria> path, String alias, Direction direction, Length length, String[] types) {
        super(path, alias);
        this.direction = direction;
        this.length = length;
        this.types = types;
    }

    public VertexCriteria vertex(String alias, String... labels) {
        return new VertexCriteria(path(), alias, labels);
    }

    @Override
    void emitElement(StringBuilder builder, EmitterContext context) {
        builder.append(direction == Direction.INCOMING ? "<-[" : "-[");
        emitName(builder, types, "|");
        if (length != null) {
            length.emit(builder, context);
        }
        builder.append(direction == Direction.OUTGOING ? "]->" : "]-");
    }
}
