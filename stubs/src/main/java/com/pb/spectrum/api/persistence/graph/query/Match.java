// Stand-in for the platform's graph query Match: a statement that starts with a MATCH, written
// clause by clause like any GraphStatement; its ORDER BY, SKIP and LIMIT may be given in any order
// and are written after the last clause, in the order Cypher wants, the numbers as parameters.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

public class Match extends GraphStatement {

    private OrderBy orderBy;
    private long skip;
    private long limit;

    Match() {
    }

    @Override
    public Match match(VertexCriteria... criteria) {
        super.match(criteria);
        return this;
    }

    /** A pattern whose missing parts leave nulls instead of dropping the row. */
    public Match optionalMatch(VertexCriteria... criteria) {
        clause("OPTIONAL MATCH ", ", ", criteria);
        return this;
    }

    @Override
    public Match where(Operator condition) {
        super.where(condition);
        return this;
    }

    @Override
    public Match returnValue(Result... results) {
        super.returnValue(results);
        return this;
    }

    /** Sorts the rows; null for the store's order. */
    public Match orderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Leaves out the first rows; 0 or less for none. */
    public Match skip(long skip) {
        this.skip = skip;
        return this;
    }

    /** Returns at most that many rows; 0 or less for no bound. */
    public Match limit(long limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        super.emit(builder, context);
        if (orderBy != null) {
            builder.append(" ORDER BY ");
            orderBy.emit(builder, context);
        }
        if (skip > 0) {
            builder.append(" SKIP ").append(context.parameter(skip));
        }
        if (limit > 0) {
            builder.append(" LIMIT ").append(context.parameter(limit));
        }
    }
}
