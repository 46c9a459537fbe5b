package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A port through which a stage or a dataflow input sends out records.
 */
public class DataflowOutputPortDefinition extends DataflowPortDefinition {

    /**
     * No fields of its own; the class alone tells it apart from an input port.
     */
    private static final long serialVersionUID = 1L;
}
