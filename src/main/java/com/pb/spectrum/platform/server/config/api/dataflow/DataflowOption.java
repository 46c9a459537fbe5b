package com.pb.spectrum.platform.server.config.api.dataflow;

import com.g1.dcg.stage.metadata.Option;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An option of a dataflow: how the option is described and where its value goes.
 */
public class DataflowOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private Option option;
    private List<OptionTarget> targets = new ArrayList<>();

    public DataflowOption() {
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    /** The targets; an empty list when none are set. */
    public List<OptionTarget> getTargets() {
        return targets;
    }

    /** Sets the targets; null clears them. */
    public void setTargets(List<OptionTarget> targets) {
        // A non-null list is kept as given, not copied.
        this.targets = targets == null ? new ArrayList<>() : targets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowOption other = (DataflowOption) o;
        // Targets compare in order, so the same targets in another order make a different option.
        return Objects.equals(option, other.option) && Objects.equals(targets, other.targets);
    }

    @Override
    public int hashCode() {
        // This hashes every compared field, so changing the option or its targets while it is in a
        // hash set means the set can no longer find it.
        return Objects.hash(option, targets);
    }
}
