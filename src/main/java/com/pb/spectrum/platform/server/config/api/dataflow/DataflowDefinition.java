package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.flow.FlowDefinition;

/**
 * A stored dataflow, by id and unique name. Its versions, current saved version, exposed version
 * and checked-out user are edges ("version", "currentSaved", "exposed", "checkedOut") that the
 * dataflow store makes itself.
 */
@NodeEntity(name = "Dataflow")
public class DataflowDefinition extends FlowDefinition {

    private static final long serialVersionUID = 1L;

    public DataflowDefinition() {
        // The entity type is fixed here, so every instance of this class is marked as a dataflow.
        super(EntityType.Dataflow);
    }

    public DataflowDefinition(String id, String name) {
        super(id, name, EntityType.Dataflow);
    }
}
