// Stand-in for the platform's GraphStatementBuilder: builds graph queries as Cypher. Its members
// arrive with the first code that calls them.
package com.pb.spectrum.api.persistence.graph.query;

public class GraphStatementBuilder {
}
