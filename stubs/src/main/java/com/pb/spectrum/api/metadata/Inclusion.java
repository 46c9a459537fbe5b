// Stand-in for the platform's Inclusion: whether a registered transition adds a path to a traversal
// or keeps the traversal from following it.
package com.pb.spectrum.api.metadata;

public enum Inclusion {
    Include, Exclude
}
