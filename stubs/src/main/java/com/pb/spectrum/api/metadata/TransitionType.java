// Stand-in for the platform's TransitionType: whether a transition serves impact analysis, lineage
// or both.
package com.pb.spectrum.api.metadata;

public enum TransitionType {
    Both, ImpactAnalysis, Lineage
}
