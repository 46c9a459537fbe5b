// Stand-in for the platform's StageStreamLocation: a stage of a job that reads or writes a file,
// by its name in the job, and the URL of that file.
package com.pb.spectrum.platform.server.runtime.api.job;

import java.io.Serializable;

public class StageStreamLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String stageName;
    private final String streamURL;

    public StageStreamLocation(String stageName, String streamURL) {
        this.stageName = stageName;
        this.streamURL = streamURL;
    }

    public String getStageName() {
        return stageName;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
