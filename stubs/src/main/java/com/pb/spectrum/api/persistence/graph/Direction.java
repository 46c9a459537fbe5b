// Stand-in for the platform's graph Direction: which way an edge is followed from a vertex.
package com.pb.spectrum.api.persistence.graph;

public enum Direction {
    OUTGOING, INCOMING, BOTH
}
