package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class validates channel connections for all stages and channels in a
 * dataflow.
 *
 */
public class ChannelConnectionRule implements ValidationRule {

    /**
     * The choice pattern picks the wording from the count: 0 gives "no channels", 1 gives "one
     * channel", and 3 gives "3 channels". The count is passed as an Integer array.
     */
    private static final MessageFormat SINGLE_SIDED_MESSAGE_FORMAT = new MessageFormat(
        "Dataflow has {0,choice,0#no| 1#one| 1<{0,number,integer}} single-sided {0,choice,0#channels| 1#channel| 1<channels}."+
        "  All channels must be connected at both ends.");
    
    /**
     * This uses the same count wording as the single-sided message. It counts channels that no
     * stage, input or output port refers to.
     */
    private static final MessageFormat UNCONNECTED_MESSAGE_FORMAT = new MessageFormat(
            "Dataflow has {0,choice,0#no| 1#one| 1<{0,number,integer}} unconnected {0,choice,0#channels| 1#channel| 1<channels}."+
            "  All channels must be connected at both ends.");
    
    /**
     * Performs channel connection validation.
     * @param object a <code>DataflowVersionDefinition</code> to validate
     * @return the results of the validation
     */
    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowVersionDefinition);
        ValidationResults results = new ValidationResults();

        DataflowVersionDefinition dataflow = (DataflowVersionDefinition) object;
        // A channel ends up here when it was seen an odd number of times across all ports. A
        // channel seen at both ends is toggled in and then out again.
        Set<DataflowChannelDefinition> singleSidedChannels = new HashSet<DataflowChannelDefinition>();
        // This starts as every channel in the dataflow. Any channel referenced by any port is
        // removed, so what remains is attached to nothing.
        Set<DataflowChannelDefinition> existingChannels = new HashSet<DataflowChannelDefinition>();
        
        // Get all the channels that are in the Dataflow
        existingChannels.addAll(dataflow.getChannels());

        Set<DataflowStageDefinition> stages = dataflow.getStages();
        
        // remove channels that are connected to stages
        for (DataflowStageDefinition stage : stages) {
            // A channel listed twice by the same stage toggles out within this one call. Such a
            // channel counts as connected at both ends.
            List<DataflowChannelDefinition> stageChannels = getChannels(stage);
            // Keep track of single sided results.
            updateSingleSidedChannels(singleSidedChannels, stageChannels);
            // The channel is removed from the unconnected set whether it is single-sided or not. A
            // single-sided channel is therefore reported once, never in both counts.
            existingChannels.removeAll(stageChannels);
        }

        // remove channels that are connected to dataflow inputs, keep track of "single sided" connections
        // DataflowInputs only have output ports.  
        List<DataflowInputDefinition> inputs = dataflow.getInputs();
        for (DataflowInputDefinition input : inputs) {
            // An input with no channel on its output port is skipped. Adding null would let a null
            // entry toggle in the single-sided set.
            if (input.getOutputPort().getChannel() != null) {
                List<DataflowChannelDefinition> stageChannels = new ArrayList<DataflowChannelDefinition>();
                stageChannels.add(input.getOutputPort().getChannel());
                updateSingleSidedChannels(singleSidedChannels, stageChannels);
                existingChannels.removeAll(stageChannels);
            }
        }

        // remove channels that are connected to dataflow outputs, keep track of "single sided" connections
        // DataflowOutputs should only have input ports connected
        List<DataflowOutputDefinition> outputs = dataflow.getOutputs();
        for (DataflowOutputDefinition output : outputs) {
            // The same null check applies to outputs, which only expose an input port.
            if (output.getInputPort().getChannel() != null) {
                List<DataflowChannelDefinition> stageChannels = new ArrayList<DataflowChannelDefinition>();
                stageChannels.add(output.getInputPort().getChannel());
                updateSingleSidedChannels(singleSidedChannels, stageChannels);
                existingChannels.removeAll(stageChannels);
            }
        }
        
        if (singleSidedChannels.size() > 0) {
            // All single-sided channels produce one aggregate error with an empty name, not one
            // error per channel.
            results.addError(ValidationErrorType.Channel, "", SINGLE_SIDED_MESSAGE_FORMAT.format(new Integer[] {singleSidedChannels.size()}));
        }
        if (existingChannels.size() > 0) {
            results.addError(ValidationErrorType.Channel, "", UNCONNECTED_MESSAGE_FORMAT.format(new Integer[] {existingChannels.size()}));
        }

        return results;

    }

    /*
     * Returns a list of all the channels that are in the stage.
     */
    private List<DataflowChannelDefinition> getChannels(DataflowStageDefinition stage) {
        List<DataflowChannelDefinition> channels = new ArrayList<DataflowChannelDefinition>();
        List<DataflowInputPortDefinition> inputPorts = stage.getInputPorts();
        for (DataflowInputPortDefinition inputPort : inputPorts) {
            if (inputPort.getChannel() != null) {
                channels.add(inputPort.getChannel());
            }
        }

        List<DataflowOutputPortDefinition> outputPorts = stage.getOutputPorts();
        for (DataflowOutputPortDefinition outputPort : outputPorts) {
            if (outputPort.getChannel() != null) {
                channels.add(outputPort.getChannel());
            }
        }
        return channels;
    }

    /*
     * Toggles each channel in the set: a channel not yet in the set is added,
     * a channel already in the set is removed. Channels seen once remain.
     */
    @SuppressWarnings("unchecked")
    private void updateSingleSidedChannels(Set<DataflowChannelDefinition> channelSet, List channels) {
        // The raw List is walked with an iterator and each element is cast. An element that is not
        // a DataflowChannelDefinition throws ClassCastException.
        Iterator channelIter = channels.iterator();
        while (channelIter.hasNext()) {
            DataflowChannelDefinition channel = (DataflowChannelDefinition)channelIter.next();
            // Membership relies on the channel's equals and hashCode. Two distinct but equal
            // channel objects cancel each other out.
            if (channelSet.contains(channel)) {
                channelSet.remove(channel);
            } else {
                channelSet.add(channel);
            }
        }
    }
}
