/*
 * Base for asynchronous stage events, each carrying the metadata of the stage concerned;
 * subclasses add the register or unregister detail.
 */
package com.pb.spectrum.platform.server.config.core.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.eventing.AsynchEvent;

public abstract class StageDescriptorEvent extends AsynchEvent {

    protected StageMetadata stageMetadata;
    
    /**
     * Package-private, so only this package can subclass it. The null check runs only when
     * assertions are enabled.
     */
    StageDescriptorEvent( StageMetadata stageMetadata ) {
        assert( stageMetadata != null ) : "stageMetadata cannot be null";
        this.stageMetadata = stageMetadata;
    }

    /**
     * Gets the stageMetadata value for this StageDescriptorEvent.
     * 
     * @return stageMetadata
     * @see StageMetadata
     */
    public StageMetadata getStageMetadata() {
        return stageMetadata;
    }
}
