package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A channel joining an output port to an input port, with the field transformers applied to the
 * records on the way.
 */
public class DataflowChannelDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String channelId;
    private List<FieldTransformerDefinition> fieldTransformers = new ArrayList<>();

    public DataflowChannelDefinition() {
    }

    /** The store's id of this channel; null until stored. It takes no part in equality. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** The field transformers, in order; an empty list when none are set. */
    public List<FieldTransformerDefinition> getFieldTransformers() {
        return fieldTransformers;
    }

    /** Sets the field transformers; null clears them. */
    public void setFieldTransformers(List<FieldTransformerDefinition> fieldTransformers) {
        // A non-null list is kept as given, not copied, so the caller's later changes show
        // through.
        this.fieldTransformers = fieldTransformers == null ? new ArrayList<>() : fieldTransformers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowChannelDefinition other = (DataflowChannelDefinition) o;
        // The transformer lists compare in order, so the same transformers in another order make a
        // different channel.
        return Objects.equals(channelId, other.channelId) && Objects.equals(fieldTransformers, other.fieldTransformers);
    }

    /** Hashes on the id alone, so a channel keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        // channelId is also compared in equals, so equal channels hash alike; changing it while
        // the channel is in a hash set means the set can no longer find it.
        return Objects.hashCode(channelId);
    }
}
