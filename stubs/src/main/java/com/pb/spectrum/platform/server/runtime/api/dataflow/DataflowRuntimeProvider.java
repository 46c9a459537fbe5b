// Stand-in for the platform's DataflowRuntimeProvider: checks that the runtime could build a
// dataflow definition into a running flow - every stage names its stage type and runs at least one
// instance, every channel has at most one writer and one reader, and no channel path leads from a
// stage back into itself. The runtime is not rebuilt, so only the definition handed in is checked.
package com.pb.spectrum.platform.server.runtime.api.dataflow;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataflowRuntimeProvider {

    /**
     * The errors that would stop the runtime from building the dataflow. Channels left open at one
     * end and child dataflows are not looked at here; the configuration's own rules check those.
     */
    public ValidationResults validateDataflow(DataflowVersionDefinition dataflow) {
        ValidationResults results = new ValidationResults();
        // The ports writing to and reading from each channel, with the stage owning each port
        // (null for a dataflow input or output).
        Map<DataflowChannelDefinition, List<DataflowStageDefinition>> writers = new LinkedHashMap<>();
        Map<DataflowChannelDefinition, List<DataflowStageDefinition>> readers = new LinkedHashMap<>();
        for (DataflowStageDefinition stage : dataflow.getStages()) {
            if (stage.getStageName() == null || stage.getStageName().isEmpty()) {
                results.addError(ValidationErrorType.Stage, name(stage), "Stage " + name(stage) + " names no stage type to run");
            }
            if (stage.getNumInstances() < 1) {
                results.addError(ValidationErrorType.Stage, name(stage), "Stage " + name(stage)
                        + " must run at least one instance, not " + stage.getNumInstances());
            }
            for (DataflowOutputPortDefinition port : stage.getOutputPorts()) {
                add(writers, port, stage);
            }
            for (DataflowInputPortDefinition port : stage.getInputPorts()) {
                add(readers, port, stage);
            }
        }
        for (DataflowInputDefinition input : dataflow.getInputs()) {
            add(writers, input.getOutputPort(), null);
        }
        for (DataflowOutputDefinition output : dataflow.getOutputs()) {
            add(readers, output.getInputPort(), null);
        }
        checkEnds(writers, "written to", results);
        checkEnds(readers, "read from", results);
        checkLoops(dataflow, writers, readers, results);
        return results;
    }

    private static void add(Map<DataflowChannelDefinition, List<DataflowStageDefinition>> ends,
            DataflowPortDefinition port, DataflowStageDefinition stage) {
        if (port != null && port.getChannel() != null) {
            ends.computeIfAbsent(port.getChannel(), c -> new ArrayList<>()).add(stage);
        }
    }

    /** A channel carries the records of one port to one port, so a second end on a side is an error. */
    private static void checkEnds(Map<DataflowChannelDefinition, List<DataflowStageDefinition>> ends,
            String side, ValidationResults results) {
        for (Map.Entry<DataflowChannelDefinition, List<DataflowStageDefinition>> entry : ends.entrySet()) {
            if (entry.getValue().size() > 1) {
                String channel = String.valueOf(entry.getKey().getChannelId());
                results.addError(ValidationErrorType.Channel, channel, "Channel " + channel + " is " + side + " by "
                        + entry.getValue().size() + " ports; a channel joins one output port to one input port");
            }
        }
    }

    /** Reports each loop of stages found by a depth-first walk along the channels. */
    private static void checkLoops(DataflowVersionDefinition dataflow,
            Map<DataflowChannelDefinition, List<DataflowStageDefinition>> writers,
            Map<DataflowChannelDefinition, List<DataflowStageDefinition>> readers, ValidationResults results) {
        Map<DataflowStageDefinition, List<DataflowStageDefinition>> next = new IdentityHashMap<>();
        for (Map.Entry<DataflowChannelDefinition, List<DataflowStageDefinition>> entry : writers.entrySet()) {
            for (DataflowStageDefinition from : entry.getValue()) {
                for (DataflowStageDefinition to : readers.getOrDefault(entry.getKey(), List.of())) {
                    if (from != null && to != null) {
                        next.computeIfAbsent(from, s -> new ArrayList<>()).add(to);
                    }
                }
            }
        }
        // Absent: not reached yet; TRUE: on the current path; FALSE: done.
        Map<DataflowStageDefinition, Boolean> state = new IdentityHashMap<>();
        for (DataflowStageDefinition stage : dataflow.getStages()) {
            walk(stage, next, state, new ArrayList<>(), results);
        }
    }

    private static void walk(DataflowStageDefinition stage, Map<DataflowStageDefinition, List<DataflowStageDefinition>> next,
            Map<DataflowStageDefinition, Boolean> state, List<DataflowStageDefinition> path, ValidationResults results) {
        if (state.containsKey(stage)) {
            return;
        }
        state.put(stage, Boolean.TRUE);
        path.add(stage);
        for (DataflowStageDefinition to : next.getOrDefault(stage, List.of())) {
            if (state.get(to) == Boolean.TRUE) {
                List<String> loop = new ArrayList<>();
                int start = path.size() - 1;
                while (path.get(start) != to) {
                    start--;
                }
                for (DataflowStageDefinition member : path.subList(start, path.size())) {
                    loop.add(name(member));
                }
                results.addError(ValidationErrorType.Dataflow, name(to), "Stages " + String.join(" -> ", loop)
                        + " -> " + name(to) + " form a loop; records cannot flow back into a stage they came from");
            } else {
                walk(to, next, state, path, results);
            }
        }
        path.remove(path.size() - 1);
        state.put(stage, Boolean.FALSE);
    }

    /** The stage's label, or its stage type when it has none. */
    private static String name(DataflowStageDefinition stage) {
        return stage.getLabel() != null && !stage.getLabel().isEmpty() ? stage.getLabel() : stage.getStageName();
    }
}
