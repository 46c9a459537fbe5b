// Stand-in for the platform's graph query Operators: the conditions of a WHERE, each an Operator.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.query.Operands.Operand;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;

public final class Operators {

    private Operators() {
    }

    public static Operator eq(Operand left, Operand right) {
        return compare(left, " = ", right);
    }

    public static Operator neq(Operand left, Operand right) {
        return compare(left, " <> ", right);
    }

    /** All the conditions hold; true when there are none. */
    public static Operator and(Operator... conditions) {
        return (builder, context) -> {
            if (conditions.length == 0) {
                builder.append("true");
            }
            for (int i = 0; i < conditions.length; i++) {
                builder.append(i == 0 ? "(" : " AND (");
                conditions[i].emit(builder, context);
                builder.append(')');
            }
        };
    }

    public static Operator not(Operator condition) {
        return (builder, context) -> {
            builder.append("NOT (");
            condition.emit(builder, context);
            builder.append(')');
        };
    }

    /** The vertex has an edge of the type, leaving it (OUTGOING), entering it (INCOMING) or either (BOTH). */
    public static Operator hasRelationship(Operand vertex, String type, Direction direction) {
        return (builder, context) -> {
            builder.append("EXISTS { (");
            vertex.emit(builder, context);
            builder.append(direction == Direction.INCOMING ? ")<-[:" : ")-[:").append(Emitter.quote(type))
                    .append(direction == Direction.OUTGOING ? "]->() }" : "]-() }");
        };
    }

    private static Operator compare(Operand left, String operator, Operand right) {
        return (builder, context) -> {
            left.emit(builder, context);
            builder.append(operator);
            right.emit(builder, context);
        };
    }
}
