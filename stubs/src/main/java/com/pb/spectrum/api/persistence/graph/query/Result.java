// Stand-in for the platform's graph query Result: an expression a statement returns, passes on or
// deletes, with the name of its column.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

public class Result implements Emitter {

    private final Emitter expression;
    private final String name;

    Result(Emitter expression, String name) {
        this.expression = expression;
        this.name = name;
    }

    /** The same expression in a column with the name. */
    public Result as(String name) {
        return new Result(expression, name);
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        expression.emit(builder, context);
        if (name != null) {
            builder.append(" AS ").append(Emitter.quote(name));
        }
    }
}
