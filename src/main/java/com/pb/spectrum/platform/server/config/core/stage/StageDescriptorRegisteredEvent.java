/*
 * Asynchronous event for a stage registration; it carries a flag marking whether an existing stage
 * was updated.
 */
package com.pb.spectrum.platform.server.config.core.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

public class StageDescriptorRegisteredEvent extends StageDescriptorEvent {

    /**
     * True when the registration updated an existing stage rather than adding a new one.
     */
    private boolean updated;
    
    public StageDescriptorRegisteredEvent( StageMetadata stageMetadata, boolean updated ) {
        super(stageMetadata);
        this.updated = updated;
    }

    /**
     * Gets the updated value for this StageDescriptorRegisteredEvent.
     * 
     * @return updated
     */
    public boolean isUpdated() {
        return updated;
    }

}
