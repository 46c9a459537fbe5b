package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.flow.FlowDefinition;

/**
 * A stored process flow, by id and unique name. Its versions, current saved version, exposed
 * version and checked-out user are edges ("version", "currentSaved", "exposed", "checkedOut") that
 * the process flow store makes itself.
 */
@NodeEntity(name = "ProcessFlow")
public class ProcessFlowDefinition extends FlowDefinition {

    private static final long serialVersionUID = 1L;

    public ProcessFlowDefinition() {
        // Both constructors fix the entity type to ProcessFlow, so a process flow made here is
        // never typed as another kind of flow.
        super(EntityType.ProcessFlow);
    }

    public ProcessFlowDefinition(String id, String name) {
        super(id, name, EntityType.ProcessFlow);
    }
}
