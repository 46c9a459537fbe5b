package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;

/**
 * A stage of a dataflow that runs on a remote server: the stage it runs and its label in the
 * dataflow.
 */
public class RemoteServerStage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stageName;
    private String stageLabel;

    public RemoteServerStage() {
    }

    /**
     * The no-argument constructor leaves both fields null, and with no setters they stay null.
     */
    public RemoteServerStage(String stageName, String stageLabel) {
        this.stageName = stageName;
        this.stageLabel = stageLabel;
    }

    /** The name of the stage type the stage runs. */
    public String getStageName() {
        return stageName;
    }

    public String getStageLabel() {
        return stageLabel;
    }
}
