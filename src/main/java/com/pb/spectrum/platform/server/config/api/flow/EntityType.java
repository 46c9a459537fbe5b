package com.pb.spectrum.platform.server.config.api.flow;

/**
 * The kinds of flow that are versioned and exposed; the name is what the store keeps.
 */
public enum EntityType {
    /**
     * The store keeps these constant names, so a renamed constant no longer matches stored values.
     */
    Dataflow, ProcessFlow
}
