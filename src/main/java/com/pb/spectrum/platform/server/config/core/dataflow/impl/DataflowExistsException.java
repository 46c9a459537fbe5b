/*
 * Signals that a dataflow id is already taken; the message embeds the id as given.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;

public class DataflowExistsException extends DataflowConfigurationException {

    public DataflowExistsException(String dataflowId) {
        super("Dataflow with id=" + dataflowId + " already exists");
    }
}
