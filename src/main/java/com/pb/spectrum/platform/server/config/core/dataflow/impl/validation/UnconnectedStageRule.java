package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.g1.dcg.stage.metadata.Port;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.common.validation.ValidationRuntimeException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;

import java.util.List;

/**
 * This class is used to ensure all stages in the dataflow have
 * their inputs and outputs connected.
 */
public class UnconnectedStageRule implements ValidationRule {
	
	private StageDescriptorProvider stageDescriptorProvider;
	
	public UnconnectedStageRule(StageDescriptorProvider stageDescriptorProvider) {
		this.stageDescriptorProvider = stageDescriptorProvider;
	}

	/**
	 * This method ensures that all ports included in
	 * the stage are connected.  Each unconnected port
	 * adds an error to the results.  If the stage
	 * cannot be found a ValidationRuntimeException is thrown.
	 */
	@Override
	public ValidationResults validate(Object object) {
		// With assertions off a wrong type fails at the cast below instead.
		assert object instanceof DataflowStageDefinition;

        ValidationResults results = new ValidationResults();
        
        // Ensure all ports are connected
        DataflowStageDefinition dataflowStageDefinition = (DataflowStageDefinition)object;
        
        // Retrieve the StageDescriptor to verify that they ports are considered optional
        StageMetadata stageDescriptor = stageDescriptorProvider.getStage(dataflowStageDefinition.getStageName());
        if(stageDescriptor == null) {
        	// Falls back to the stage name when the label is null or empty, so the error always
        	// names something.
        	String stageName = dataflowStageDefinition.getLabel()==null||dataflowStageDefinition.getLabel().isEmpty()?dataflowStageDefinition.getStageName():dataflowStageDefinition.getLabel();
	        // Add an error to ValidationResults stating that the stage is undeployed
	    	results.addError(ValidationErrorType.Stage, stageName, "", "Unable to find stage: " + stageName);
	    	// Throws instead of returning because the port checks below need the descriptor; the
	    	// error is carried inside the exception.
	    	throw new ValidationRuntimeException(results);
        }
        
        
        // Input Ports
        List<DataflowInputPortDefinition> dataflowInputPorts = dataflowStageDefinition.getInputPorts();
        // Every unconnected input port is an error; unlike outputs, inputs have no optional or
        // reportable exemption.
        for(DataflowInputPortDefinition inputPort : dataflowInputPorts) {
        	if(inputPort.getChannel() == null) {
        		results.addError(ValidationErrorType.Stage, 
        				dataflowStageDefinition.getLabel(), 
        				dataflowStageDefinition.getDataflowLabel(),
        				"Input Port (" + inputPort.getPortName() + ") on stage (" + dataflowStageDefinition.getLabel() + ") is unconnected");
        	}
        }
        
        // Output Ports
        List<DataflowOutputPortDefinition> dataflowOutputPorts = dataflowStageDefinition.getOutputPorts();
        for(DataflowOutputPortDefinition outputPort : dataflowOutputPorts) {
        	if(outputPort.getChannel() == null) {
        		// Retrieve the io metedata port
        		Port port = stageDescriptor.getStageInterface().getOutputPort(outputPort.getPortName());
        		// Check if the port is optional.  If true we don't need to throw an error        		
        		if( (port == null || !port.isOptional()) &&
        				// Also check if the stage is reportable.  If true we don't need to throw an error
        				!stageDescriptor.isReportable()) {
        			results.addError(ValidationErrorType.Stage, 
            				dataflowStageDefinition.getLabel(), 
            				dataflowStageDefinition.getDataflowLabel(),
            				"Output Port (" + outputPort.getPortName() + ") on stage (" + dataflowStageDefinition.getLabel() + ") is unconnected");
        		}
        	}
        }
        
        return results;
	}

}
