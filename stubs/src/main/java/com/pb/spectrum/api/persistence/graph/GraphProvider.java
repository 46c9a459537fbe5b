// Stand-in for the platform's GraphProvider: access to the graph store for graph queries. Its
// members arrive with the first code that calls them.
package com.pb.spectrum.api.persistence.graph;

public class GraphProvider {
}
