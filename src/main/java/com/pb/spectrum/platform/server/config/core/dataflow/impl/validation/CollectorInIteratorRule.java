/*
 * Checks one stage. When its name matches the iterator name, it walks the stages of the iterator's
 * child dataflow. It reports an error for the first collector stage with an input port fed
 * directly by one of that child dataflow's inputs. Validation returns right after that error, so
 * later collectors are not examined.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * A rule to check if we are putting a Stream Combiner as the first stage
 * inside an embedded dataflow iterator.
 *
 */
public class CollectorInIteratorRule implements ValidationRule {

    /**
     * Stage names are compared with equals, so matching is exact and case-sensitive.
     */
    private final String ITERATOR_STAGE = "nesteddataflowiterator";
    private final String COLLECTOR_STAGE = "collector";
    
    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowStageDefinition);
        ValidationResults results = new ValidationResults();
        
        DataflowStageDefinition dataflowStageDefinition = (DataflowStageDefinition)object;
        
        if(dataflowStageDefinition.getStageName().equals(ITERATOR_STAGE)) {
            // Filled lazily on the first collector found, so a child dataflow with no collector
            // never builds the input channel set.
            Set<DataflowChannelDefinition> inputChannels = null;
            DataflowVersionDefinition dataflowVersionDefinition = dataflowStageDefinition.getChildDataflowVersionDefinition();
            for(DataflowStageDefinition stage : dataflowVersionDefinition.getStages()) {
                if(stage.getStageName().equals(COLLECTOR_STAGE)) {
                    if(inputChannels == null) {
                        inputChannels = getDataflowInputChannels(dataflowVersionDefinition);
                    }
                    for(DataflowInputPortDefinition port : stage.getInputPorts()) {
                        // A collector port whose channel is fed by a dataflow input means the
                        // collector sits directly after the iterated input. An unconnected port
                        // has a null channel, which matches only if some input also contributed
                        // null.
                        if(inputChannels.contains(port.getChannel())) {
                            results.addError(ValidationErrorType.Stage, stage.getLabel(), stage.getDataflowLabel(),
                                             "Stream Combiner cannot be the first stage in an iterated embedded flow.");
                            // Stopping here means an iterator stage gets at most one such error.
                            return results;
                        }
                    }
                    
                }
            }
        }
        
        return results;
    }

    /**
     * Gathers the channel on each input's output port; an unconnected input adds null to the set.
     */
    private Set<DataflowChannelDefinition> getDataflowInputChannels(DataflowVersionDefinition dataflow) {
        Set<DataflowChannelDefinition> channels = new HashSet<DataflowChannelDefinition>();
        for(DataflowInputDefinition input : dataflow.getInputs()) {
            channels.add(input.getOutputPort().getChannel());
        }
        return channels;
    }

    
}
