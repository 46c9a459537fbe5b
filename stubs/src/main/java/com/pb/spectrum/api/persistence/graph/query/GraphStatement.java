// Stand-in for the platform's GraphStatement: a graph statement written clause by clause in the
// order its methods are called, emitted as Cypher text whose values are parameters; or the call
// of a named procedure with its arguments.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.query.Operands.Operand;
import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphStatement implements Emitter {

    private final List<Emitter> clauses = new ArrayList<>();
    private final String procedure;
    private final Map<String, Object> arguments = new LinkedHashMap<>();

    GraphStatement() {
        this.procedure = null;
    }

    GraphStatement(String procedure, Parameter... parameters) {
        this.procedure = procedure;
        for (Parameter parameter : parameters) {
            arguments.put(parameter.name, parameter.value);
        }
    }

    public GraphStatement match(VertexCriteria... criteria) {
        return clause("MATCH ", ", ", criteria);
    }

    /** The condition on what the clause before matched. */
    public GraphStatement where(Operator condition) {
        return clause("WHERE ", "", condition);
    }

    public GraphStatement with(Result... results) {
        return clause("WITH ", ", ", results);
    }

    /** Makes an edge of the type between the two aliased vertices unless there is one. */
    public GraphStatement merge(String from, String type, String to) {
        clauses.add((builder, context) -> builder.append("MERGE (").append(Emitter.quote(from)).append(")-[:")
                .append(Emitter.quote(type)).append("]->(").append(Emitter.quote(to)).append(')'));
        return this;
    }

    /** Deletes the aliased vertices or edges; detach deletes a vertex's edges with it. */
    public GraphStatement delete(boolean detach, Result... results) {
        return clause(detach ? "DETACH DELETE " : "DELETE ", ", ", results);
    }

    public GraphStatement set(Operand field, Object value) {
        clauses.add((builder, context) -> {
            builder.append("SET ");
            field.emit(builder, context);
            builder.append(" = ").append(context.parameter(value));
        });
        return this;
    }

    public GraphStatement returnValue(Result... results) {
        return clause("RETURN ", ", ", results);
    }

    GraphStatement clause(String keyword, String separator, Emitter... parts) {
        clauses.add((builder, context) -> {
            builder.append(keyword);
            for (int i = 0; i < parts.length; i++) {
                builder.append(i == 0 ? "" : separator);
                parts[i].emit(builder, context);
            }
        });
        return this;
    }

    /** The name of the procedure this statement calls; null for a Cypher statement. */
    public String getProcedure() {
        return procedure;
    }

    /** The procedure's arguments by name. */
    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        if (procedure != null) {
            builder.append("CALL ").append(procedure).append('(');
            String separator = "";
            for (Object value : arguments.values()) {
                builder.append(separator).append(context.parameter(value));
                separator = ", ";
            }
            builder.append(')');
            return;
        }
        for (int i = 0; i < clauses.size(); i++) {
            builder.append(i == 0 ? "" : " ");
            clauses.get(i).emit(builder, context);
        }
    }
}
