/*
 * Names one option of one stage as a target, by stage id and option name; both start null and are
 * filled in through setters after the no-argument constructor. Two targets are equal, and hash
 * alike, only when both fields match, nulls included.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.Objects;

/**
 * Sends the value of a dataflow option to one option of one stage.
 */
public class StageTarget implements OptionTarget {

    private static final long serialVersionUID = 1L;

    private String stageId;
    private String optionName;

    public StageTarget() {
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain StageTarget,
        // even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StageTarget other = (StageTarget) o;
        return Objects.equals(stageId, other.stageId) && Objects.equals(optionName, other.optionName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so changing either field while the
        // target is in a HashSet or is a map key strands it.
        return Objects.hash(stageId, optionName);
    }
}
