// Stand-in for the platform's persistence query Clause: a condition of a statement, written as
// Cypher.
package com.pb.spectrum.api.persistence.query;

import java.util.function.Function;

public interface Clause {

    /**
     * @param property gives the Cypher expression of a field path
     * @param parameter takes a value (or a bind marker) and gives the parameter that carries it
     */
    String toCypher(Function<String, String> property, Function<Object, String> parameter);
}
