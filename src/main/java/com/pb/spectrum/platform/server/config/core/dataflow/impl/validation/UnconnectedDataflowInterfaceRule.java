package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.List;

/**
 * This rule is used to ensure that each dataflow input / output
 * is connected to something on the other end.  Each dataflow
 * input's output port and each dataflow output's input port
 * should have a channel.  If not, an error is added to the
 * ValidationResults, unless the dataflow is an empty process list.
 */
public class UnconnectedDataflowInterfaceRule implements ValidationRule {
	
	/**
	 * Dataflow names that start with this prefix and are longer than it are treated as process
	 * lists.
	 */
	private static final String processListId = "ProcessList";

	@Override
	public ValidationResults validate(Object object) {
		// With assertions off a wrong type fails at the cast below instead.
		assert object instanceof DataflowVersionDefinition;
        ValidationResults results = new ValidationResults();

        DataflowVersionDefinition dataflow = (DataflowVersionDefinition)object;
        
        // Check Dataflow Inputs
        List<DataflowInputDefinition> dataflowInputs = dataflow.getInputs();
        for(DataflowInputDefinition input : dataflowInputs) {
        	// An input with no output port at all is skipped rather than reported.
        	if(input.getOutputPort() != null) {
        		if(input.getOutputPort().getChannel() == null) {
        			// Empty process lists are exempt, since they have no stages for an interface
        			// to connect to.
        			if(!isEmptyProcessList(dataflow)) {
        				results.addError(ValidationErrorType.Dataflow, 
        						input.getLabel(), 
        						dataflow.getDataflowLabel(),
                                "Dataflow Input (" + input.getLabel() + ") is unconnected");
            		}
        		}
        	}
        }
        
        // Check Dataflow Outputs
        List<DataflowOutputDefinition> dataflowOutputs = dataflow.getOutputs();
        for(DataflowOutputDefinition output : dataflowOutputs) {
        	// An output with no input port at all is skipped rather than reported.
        	if(output.getInputPort() != null) {
        		if(output.getInputPort().getChannel() == null) {
        			if(!isEmptyProcessList(dataflow)) {
        				results.addError(ValidationErrorType.Dataflow, 
        						output.getLabel(), 
        						dataflow.getDataflowLabel(),
        						"Dataflow Output (" + output.getLabel() + ") is unconnected");
        			}
        		}
        	}
        }

        return results;
	}
	
	
    private boolean isEmptyProcessList(DataflowVersionDefinition dataflow)
    {
        // The name must be strictly longer than the prefix, so "ProcessList" alone does not match
        // but "ProcessList1" with no stages does; a null stage set counts as empty.
        return dataflow.getName() != null && dataflow.getName().length() > processListId.length()
               && dataflow.getName().startsWith(processListId) &&
               (
                    dataflow.getStages() == null ||
                    dataflow.getStages().isEmpty()
                );
    }
	

}
