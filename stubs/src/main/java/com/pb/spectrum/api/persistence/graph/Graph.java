// Stand-in for the platform's Graph: runs graph statements on the store, each in a transaction of
// its own: a Cypher statement as its emitted text and parameters, a procedure call through the
// stand-in's procedures. Vertices and edges come back as Vertex and Edge.
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.NotFoundException;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.Transaction;

public class Graph {

    private final GraphDatabaseService database;

    Graph(GraphDatabaseService database) {
        this.database = database;
    }

    public GraphResult query(GraphStatement statement) {
        return new GraphResult(run(statement));
    }

    public GraphAggregateResult aggregateQuery(GraphStatement statement) {
        return new GraphAggregateResult(run(statement));
    }

    /** Runs a statement that changes the graph; what it returns comes back as for query. */
    public GraphResult execute(GraphStatement statement) {
        return new GraphResult(run(statement));
    }

    /** Deletes the edge; one already gone is left as it is. */
    public void remove(Edge edge) {
        transaction(tx -> {
            try {
                tx.getRelationshipByElementId(edge.id).delete();
            } catch (NotFoundException e) {
                // deleted before
            }
            return null;
        });
    }

    private List<Map<String, Object>> run(GraphStatement statement) {
        return transaction(tx -> {
            List<Map<String, Object>> rows;
            if (statement.getProcedure() != null) {
                rows = Procedures.run(this, tx, statement.getProcedure(), statement.getArguments());
            } else {
                StringBuilder cypher = new StringBuilder();
                EmitterContext context = new EmitterContext();
                statement.emit(cypher, context);
                rows = tx.execute(cypher.toString(), context.getParameters()).stream().collect(Collectors.toList());
            }
            List<Map<String, Object>> values = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                Map<String, Object> converted = new LinkedHashMap<>();
                row.forEach((name, value) -> converted.put(name, value(value)));
                values.add(converted);
            }
            return values;
        });
    }

    /** A value of a row with its vertices and edges as Vertex and Edge. */
    private Object value(Object value) {
        if (value instanceof Node) {
            return new Vertex(this, (Node) value, null);
        }
        if (value instanceof Relationship) {
            return new Edge((Relationship) value);
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(this::value).collect(Collectors.toList());
        }
        if (value instanceof Map) {
            Map<Object, Object> converted = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, inner) -> converted.put(key, value(inner)));
            return converted;
        }
        return value;
    }

    /** Does the work in a transaction of its own and commits it. */
    <T> T transaction(Function<Transaction, T> work) {
        try (Transaction tx = database.beginTx()) {
            T result = work.apply(tx);
            tx.commit();
            return result;
        }
    }
}
