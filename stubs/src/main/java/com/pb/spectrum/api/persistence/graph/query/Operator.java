// Stand-in for the platform's graph query Operator: a condition of a WHERE, written as Cypher by
// the Operators that make it.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;

public interface Operator extends Emitter {
}
