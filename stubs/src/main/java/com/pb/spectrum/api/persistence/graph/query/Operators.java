// Stand-in for the platform's graph query Operators: the conditions of a WHERE.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.query.Operands.Operand;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;

public final class Operators {

    /** A condition. */
    public interface Operator extends Emitter {
    }

    private Operators() {
    }

    public static Operator eq(Operand left, Operand right) {
        return compare(left, " = ", right);
    }

    public static Operator neq(Operand left, Operand right) {
        return compare(left, " <> ", right);
    }

    private static Operator compare(Operand left, String operator, Operand right) {
        return (builder, context) -> {
            left.emit(builder, context);
            builder.append(operator);
            right.emit(builder, context);
        };
    }
}
