// Stand-in for the platform's graph query Results: what a statement returns; a vertex or edge
// alias comes back as a Vertex or an Edge, a count as one Long.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;

public final class Results {

    private Results() {
    }

    /** The number of matched rows; 0 when none matched. */
    public static Result count() {
        return new Result((builder, context) -> builder.append("count(*)"), null);
    }

    public static Result field(String alias, String name) {
        return new Result(Operands.field(alias, name), null);
    }

    /** The vertex, edge or chain of edges matched under the alias, in a column of that name. */
    public static Result alias(String alias) {
        return new Result((builder, context) -> builder.append(Emitter.quote(alias)), null);
    }
}
