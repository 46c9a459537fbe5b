/*
 * Asynchronous event for a stage removal; it carries a flag marking whether the stage was deleted
 * outright.
 */
package com.pb.spectrum.platform.server.config.core.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

public class StageDescriptorUnregisteredEvent extends StageDescriptorEvent {

    /**
     * Mirrors the deleted argument passed when the stage was unregistered.
     */
    private boolean deleted;
    
    public StageDescriptorUnregisteredEvent( StageMetadata stageMetadata, boolean deleted ) {
        super(stageMetadata);
        this.deleted = deleted;
    }

    /**
     * Gets the deleted value for this StageDescriptorUnregisteredEvent.
     * 
     * @return deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

}
