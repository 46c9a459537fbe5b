// Stand-in for the platform's graph query OrderBy: the expression a MATCH statement's rows are
// sorted by, ascending or descending.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.query.Operands.Operand;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

public class OrderBy implements Emitter {

    private final Operand operand;
    private final boolean ascending;

    public OrderBy(Operand operand, boolean ascending) {
        this.operand = operand;
        this.ascending = ascending;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        operand.emit(builder, context);
        builder.append(ascending ? " ASC" : " DESC");
    }
}
