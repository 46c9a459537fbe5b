/*
 * Checks one dataflow stage's input and output port definitions against the ports its stage type
 * declares, and returns the errors found. validate looks up the stage metadata by stage name and
 * takes the port specs from that metadata. For embedded flows and nested dataflow iterators it
 * takes them from the child dataflow instead. It then runs an input check and an output check,
 * each skipped when the metadata allows dynamic ports of that kind. Inputs must match the specs in
 * count and in order; outputs must include every required spec and are then compared by position.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.api.stage.StageInterfaceFactory;

import java.util.List;

/**
* This class checks to determine that inputs and outputs ports defined on the Dataflow exist on the StageDesc. If the
* stage is an embedded flow or a nested dataflow iterator then the inputs and outputs of its child dataflow are used
* 
* 
*/
public class PortMatchRule implements ValidationRule
{

	/**
	 * Source of stage metadata, looked up by the stage name held in each stage definition.
	 */
	private StageDescriptorProvider stageDescriptorProvider;

	public PortMatchRule(StageDescriptorProvider stageDescriptorProvider)
	{
		this.stageDescriptorProvider = stageDescriptorProvider;
	}

	@Override
	public ValidationResults validate(Object obj)
	{
		// Only checked when assertions are enabled; otherwise any other type fails at the cast
		// below with a ClassCastException.
		assert(obj instanceof DataflowStageDefinition);
		ValidationResults results = new ValidationResults();
		DataflowStageDefinition dataflowStageDefinition = (DataflowStageDefinition)obj;
		StageMetadata descriptor = stageDescriptorProvider.getStage(dataflowStageDefinition.getStageName());
		// A stage name the provider does not know yields empty results, so no port errors are
		// reported for that stage.
		if (descriptor != null)
		{
			StageInterface stageInterface = getStageInterface(descriptor, dataflowStageDefinition);
			
			// If input ports are dynamic don't validate them
			if(!descriptor.isAllowDynamicInputPorts())
			{
				results.mergeResults(validateInputPorts(dataflowStageDefinition.getLabel(), dataflowStageDefinition.getDataflowLabel(), stageInterface.getInputPorts(),
						dataflowStageDefinition.getInputPorts()));
			}
			
			// If output ports are dynamic don't validate them
			if(!descriptor.isAllowDynamicOutputPorts())
			{
				results.mergeResults(validateOutputPorts(dataflowStageDefinition.getLabel(), dataflowStageDefinition.getDataflowLabel(), stageInterface.getOutputPorts(),
						dataflowStageDefinition.getOutputPorts()));
			}
		}

		return results;
	}

	private StageInterface getStageInterface(StageMetadata metadata, DataflowStageDefinition dataflowStageDefinition)
	{
		// These two stage types take their ports from the child dataflow version definition rather
		// than from their own metadata.
		boolean isEmbeddedFlow = metadata.getName().equals("embeddedflow");
		boolean isNestedFlowIterator = metadata.getName().equals("nesteddataflowiterator");
        if (!isEmbeddedFlow && !isNestedFlowIterator) {
            return metadata.getStageInterface();
        }

        DataflowVersionDefinition dataflowVersionDefinition = dataflowStageDefinition.getChildDataflowVersionDefinition();
        // Built from the child dataflow; for a nested dataflow iterator the interface is renamed
        // to that stage type's name before being returned.
        StageInterface stageInterface = StageInterfaceFactory.make(dataflowVersionDefinition);
        if (isNestedFlowIterator) {
            stageInterface.setName("nesteddataflowiterator");
        }
		return stageInterface;

	}

	private ValidationResults validateInputPorts(String stageName, String dataflowLabel, List<Port> inputPortSpecs, List<DataflowInputPortDefinition> inputPortDefs)
	{
		ValidationResults results = new ValidationResults();

		// A count mismatch adds a single error and skips the name checks; e.g. a stage with one
		// input port and a definition with none gives "0 ports defined, but stage has 1 ports".
		if (inputPortSpecs.size() != inputPortDefs.size()) {
			results.addError(ValidationErrorType.Stage, stageName, dataflowLabel, "[" + stageName + "] Number of input ports not correct.  Definition has "
					+ inputPortDefs.size() + " ports defined, but stage has " + inputPortSpecs.size() + " ports");
		} else {
			int index = 0;
			for (Port currentSpec : inputPortSpecs)
			{
				// Ports are paired by position, so the same names in a different order are
				// reported as mismatches; the sizes are equal here, so get never runs past the
				// end.
				DataflowInputPortDefinition currentDef = inputPortDefs.get(index++);
				if (!currentSpec.getName().equals(currentDef.getPortName()))
				{
					results.addError(ValidationErrorType.Stage, stageName, dataflowLabel, "[" + stageName + "] Input port name [" + currentDef.getPortName()
							+ "] does not match stage port name [" + currentSpec.getName() + "].");
				}
			}
		}
		return results;
	}

	private ValidationResults validateOutputPorts(String stageName, String dataflowLabel, List<Port> outputPortSpecs, List<DataflowOutputPortDefinition> outputPortDefs)
	{
		ValidationResults results = new ValidationResults();

		boolean found;
		for (Port spec : outputPortSpecs)
		{
			// Optional stage ports may be left out of the definition; only required ones are
			// searched for, by name, anywhere in the definition list.
			if (spec.isOptional() == false)
			{
				{
					String specName = spec.getName();
					found = false;
					// The loop stops at the first definition whose name matches.
					for(int i=0; i < outputPortDefs.size() && found == false; i++)
					{
						found = outputPortDefs.get(i).getPortName().equals(specName);
					}
					if (found == false)
					{
						results.addError(ValidationErrorType.Stage, stageName, dataflowLabel, "[" + stageName + "] Required output port [" + specName + "] is not defined.");
					}

				}
			}
		}

		// A definition with more outputs than the stage gives a single error once the stage ports
		// run out.
		int index = 0;
		// Positional pass, worked example: stage outputs [A, B optional] and definition [A, C, D].
		// The first pass finds A. Here index 0 matches A. Index 1 pairs B with C, but B is
		// optional, so no error. Index 2 runs past the stage ports, which adds the count error and
		// stops.
		for (DataflowOutputPortDefinition portDef : outputPortDefs)
		{
			if (index >= outputPortSpecs.size())
			{
				results.addError(ValidationErrorType.Stage, stageName, dataflowLabel, "[" + stageName + "] Number of output ports not correct.  Definition has "
						+ outputPortDefs.size() + " ports defined, but stage has " + outputPortSpecs.size() + " ports");
				break;
			}
			Port currentSpec = outputPortSpecs.get(index);
			// A name mismatch is ignored when the stage port at that position is optional.
			if (!currentSpec.getName().equals(portDef.getPortName()) && !currentSpec.isOptional())
			{
				results.addError(ValidationErrorType.Stage, stageName, "[" + stageName + "] Output port name [" + portDef.getPortName() + "] does not match stage port name ["
						+ currentSpec.getName() + "].");
			}
			index++;
		}
		return results;

	}

}
