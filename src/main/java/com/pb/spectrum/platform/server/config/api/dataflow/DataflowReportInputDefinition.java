package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An input of a report: the stage whose records feed it and the field transformers applied to
 * them.
 */
public class DataflowReportInputDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The name is the hash key, so renaming an input held in a hash set, such as a report's
     * inputs, means the set can no longer find it.
     */
    private String name;
    private List<FieldTransformerDefinition> fieldTransformers = new ArrayList<>();
    /**
     * The input holds the whole stage, not its id, so equality of inputs compares the stage with
     * its ports and channels.
     */
    private DataflowStageDefinition dataflowStageDefinition;

    public DataflowReportInputDefinition() {
    }

    /** The store's id of this report input; null until stored. It takes no part in equality. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The field transformers, in order; an empty list when none are set. */
    public List<FieldTransformerDefinition> getFieldTransformers() {
        return fieldTransformers;
    }

    /** Sets the field transformers; null clears them. */
    public void setFieldTransformers(List<FieldTransformerDefinition> fieldTransformers) {
        // A non-null list is kept as given, not copied.
        this.fieldTransformers = fieldTransformers == null ? new ArrayList<>() : fieldTransformers;
    }

    /** The stage that feeds this input; null when none is set. */
    public DataflowStageDefinition getDataflowStageDefinition() {
        return dataflowStageDefinition;
    }

    public void setDataflowStageDefinition(DataflowStageDefinition dataflowStageDefinition) {
        this.dataflowStageDefinition = dataflowStageDefinition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowReportInputDefinition other = (DataflowReportInputDefinition) o;
        // Transformers compare in order; the store id is left out.
        return Objects.equals(name, other.name) && Objects.equals(fieldTransformers, other.fieldTransformers)
                && Objects.equals(dataflowStageDefinition, other.dataflowStageDefinition);
    }

    /** Hashes on the name alone, so an input keeps its place in a set when its stage changes. */
    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
