package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.Objects;

/**
 * A port of a stage or of a dataflow input or output; it holds the channel connected to it.
 */
public abstract class DataflowPortDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String portId;
    private String portName;
    private String label;
    /**
     * The port holds the channel itself, not its id, so port equality reaches into the channel and
     * its transformers.
     */
    private DataflowChannelDefinition channel;

    /** The store's id of this port; null until stored. It takes no part in equality. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The channel connected to this port; null when the port is not connected. */
    public DataflowChannelDefinition getChannel() {
        return channel;
    }

    public void setChannel(DataflowChannelDefinition channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            // Because classes are compared, an input port never equals an output port with the
            // same fields.
            return false;
        }
        DataflowPortDefinition other = (DataflowPortDefinition) o;
        return Objects.equals(portId, other.portId) && Objects.equals(portName, other.portName)
                && Objects.equals(label, other.label) && Objects.equals(channel, other.channel);
    }

    /** Hashes on the id alone, so a port keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        // portId is also compared in equals, so equal ports hash alike; change it only while the
        // port is outside any hash set.
        return Objects.hashCode(portId);
    }
}
