package com.pb.spectrum.platform.server.config.api.stage;

import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInterfaceDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the interface a dataflow has when it is used as a stage: an input port for each of its
 * inputs and an output port for each of its outputs, in order, named by their labels, none of
 * them optional.
 */
public final class StageInterfaceFactory {

    private StageInterfaceFactory() {
    }

    public static StageInterface make(DataflowVersionDefinition dataflowVersionDefinition) {
        if (dataflowVersionDefinition == null) {
            throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
        }
        StageInterface stageInterface = new StageInterface();
        // Inputs become input ports and outputs output ports, each kept in the dataflow's order.
        stageInterface.setInputPorts(makePorts(dataflowVersionDefinition.getInputs()));
        stageInterface.setOutputPorts(makePorts(dataflowVersionDefinition.getOutputs()));
        return stageInterface;
    }

    private static List<Port> makePorts(List<? extends DataflowInterfaceDefinition> interfaces) {
        List<Port> ports = new ArrayList<>();
        // A null input or output list throws a NullPointerException here; an empty one gives no
        // ports.
        for (DataflowInterfaceDefinition definition : interfaces) {
            Port port = new Port();
            // The label becomes the port name, so two inputs with one label give two ports of that
            // name.
            port.setName(definition.getLabel());
            port.setOptional(false);
            ports.add(port);
        }
        return ports;
    }
}
