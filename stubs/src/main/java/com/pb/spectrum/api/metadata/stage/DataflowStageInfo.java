// Stand-in for the platform's DataflowStageInfo: a stage of a dataflow as handed to the metadata
// persisters - its id, stage type name, settings, options, the stage type's interface and the server
// it runs on.
package com.pb.spectrum.api.metadata.stage;

import com.g1.dcg.stage.metadata.StageInterface;

import java.util.Map;

public class DataflowStageInfo {

    private final String id;
    private final String stageName;
    private final String settings;
    private final Map<String, String> options;
    private final StageInterface stageInterface;
    private final String serverId;

    public DataflowStageInfo(String id, String stageName, String settings, Map<String, String> options,
            StageInterface stageInterface, String serverId) {
        this.id = id;
        this.stageName = stageName;
        this.settings = settings;
        this.options = options;
        this.stageInterface = stageInterface;
        this.serverId = serverId;
    }

    public String getId() {
        return id;
    }

    /** The name of the stage type. */
    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return stageName;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public StageInterface getStageInterface() {
        return stageInterface;
    }
}
