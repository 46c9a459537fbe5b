// Stand-in for the platform's StageInterface: the input and output ports and the options a stage
// type declares.
package com.g1.dcg.stage.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StageInterface implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<Port> inputPorts = new ArrayList<>();
    private List<Port> outputPorts = new ArrayList<>();
    private List<Option> options = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    /** @return the output port of that name, or null */
    public Port getOutputPort(String name) {
        return outputPorts.stream().filter(port -> name.equals(port.getName())).findFirst().orElse(null);
    }

    public List<Port> getInputPorts() {
        return inputPorts;
    }

    public void setInputPorts(List<Port> inputPorts) {
        this.inputPorts = inputPorts;
    }

    public List<Port> getOutputPorts() {
        return outputPorts;
    }

    public void setOutputPorts(List<Port> outputPorts) {
        this.outputPorts = outputPorts;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }
}
