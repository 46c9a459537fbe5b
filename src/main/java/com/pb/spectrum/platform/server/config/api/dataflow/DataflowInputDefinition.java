package com.pb.spectrum.platform.server.config.api.dataflow;

import java.util.Objects;

/**
 * An input of a dataflow: records come in here and leave through its output port.
 */
public class DataflowInputDefinition extends DataflowInterfaceDefinition {

    private static final long serialVersionUID = 1L;

    private String dataflowInputId;
    private DataflowOutputPortDefinition outputPort;

    public DataflowInputDefinition() {
    }

    public String getDataflowInputId() {
        return dataflowInputId;
    }

    public void setDataflowInputId(String dataflowInputId) {
        this.dataflowInputId = dataflowInputId;
    }

    public DataflowOutputPortDefinition getOutputPort() {
        return outputPort;
    }

    public void setOutputPort(DataflowOutputPortDefinition outputPort) {
        this.outputPort = outputPort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowInputDefinition other = (DataflowInputDefinition) o;
        // The store id is left out, so a stored and an unstored copy with the same content compare
        // equal; label, schema and properties come from the base class.
        return Objects.equals(dataflowInputId, other.dataflowInputId) && Objects.equals(outputPort, other.outputPort)
                && Objects.equals(getLabel(), other.getLabel()) && Objects.equals(getSchema(), other.getSchema())
                && Objects.equals(getProperties(), other.getProperties());
    }

    /** Hashes on the id alone, so an input keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        // dataflowInputId is also compared in equals, so equal inputs hash alike; change it only
        // while the input is outside any hash set.
        return Objects.hashCode(dataflowInputId);
    }
}
