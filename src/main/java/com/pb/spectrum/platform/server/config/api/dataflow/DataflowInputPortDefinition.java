package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A port through which a stage or a dataflow output takes in records.
 */
public class DataflowInputPortDefinition extends DataflowPortDefinition {

    /**
     * No fields of its own; the class alone tells it apart from an output port.
     */
    private static final long serialVersionUID = 1L;
}
