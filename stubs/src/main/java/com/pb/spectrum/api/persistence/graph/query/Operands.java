// Stand-in for the platform's graph query Operands: the sides of a condition, a vertex property, a
// matched vertex or edge, or a value passed as a parameter.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;

public final class Operands {

    /** One side of a condition. */
    public interface Operand extends Emitter {
    }

    private Operands() {
    }

    /** The property of the vertex or edge with the alias. */
    public static Operand field(String alias, String name) {
        return (builder, context) -> builder.append(Emitter.quote(alias)).append('.').append(Emitter.quote(name));
    }

    /** The vertex or edge matched under the alias. */
    public static Operand alias(String alias) {
        return (builder, context) -> builder.append(Emitter.quote(alias));
    }

    public static Operand value(Object value) {
        return (builder, context) -> builder.append(context.parameter(value));
    }
}
