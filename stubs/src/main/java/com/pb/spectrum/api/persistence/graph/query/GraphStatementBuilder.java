// Stand-in for the platform's GraphStatementBuilder: starts graph statements, a MATCH to go on
// with or the call of a named procedure. It keeps no state, so one builder serves every caller.
package com.pb.spectrum.api.persistence.graph.query;

public class GraphStatementBuilder {

    public Match match(VertexCriteria... criteria) {
        return new Match().match(criteria);
    }

    public GraphStatement call(String procedure, Parameter... parameters) {
        return new GraphStatement(procedure, parameters);
    }
}
