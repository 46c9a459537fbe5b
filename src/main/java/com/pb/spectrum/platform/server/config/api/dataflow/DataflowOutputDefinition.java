package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.Objects;

/**
 * An output of a dataflow: records arrive through its input port and leave the dataflow here.
 */
public class DataflowOutputDefinition extends DataflowInterfaceDefinition {

    private static final long serialVersionUID = 1L;

    private String dataflowOutputId;
    private DataflowInputPortDefinition inputPort;

    public DataflowOutputDefinition() {
    }

    public String getDataflowOutputId() {
        return dataflowOutputId;
    }

    public void setDataflowOutputId(String dataflowOutputId) {
        this.dataflowOutputId = dataflowOutputId;
    }

    public DataflowInputPortDefinition getInputPort() {
        return inputPort;
    }

    public void setInputPort(DataflowInputPortDefinition inputPort) {
        this.inputPort = inputPort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowOutputDefinition other = (DataflowOutputDefinition) o;
        // The store id is left out, so a stored and an unstored copy with the same content compare
        // equal; label, schema and properties come from the base class.
        return Objects.equals(dataflowOutputId, other.dataflowOutputId) && Objects.equals(inputPort, other.inputPort)
                && Objects.equals(getLabel(), other.getLabel()) && Objects.equals(getSchema(), other.getSchema())
                && Objects.equals(getProperties(), other.getProperties());
    }

    /** Hashes on the id alone, so an output keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        // dataflowOutputId is also compared in equals, so equal outputs hash alike; change it only
        // while the output is outside any hash set.
        return Objects.hashCode(dataflowOutputId);
    }
}
