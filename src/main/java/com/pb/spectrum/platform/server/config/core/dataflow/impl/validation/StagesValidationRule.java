package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.Validator;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/*
 * Sets the dataflow label on each stage and on child dataflows without a label before the stages
 * are validated, so that validation errors can be told apart by the dataflow they come from.
 */
public class StagesValidationRule extends Validator {
	/**
	 * Stages with this name or the one below have child flows labelled by the stage label, so
	 * several such stages in one flow still get distinct labels.
	 */
	private static final String processListStageName = "child_record_iterator";
	private static final String embeddedflowStageName = "embeddedflow";
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ValidationResults validate(Object obj) {
		assert(obj != null);
		assert(obj instanceof DataflowVersionDefinition);
		ValidationResults results = new ValidationResults();
		DataflowVersionDefinition dataflow = (DataflowVersionDefinition) obj;
		Set<DataflowStageDefinition> dataflowStageDefinitions = dataflow.getStages();
		// Each stage gets its parent's label before validation, so errors point to the dataflow
		// they come from.
		for(DataflowStageDefinition dataflowStageDefinition : dataflowStageDefinitions){
			dataflowStageDefinition.setDataflowLabel(dataflow.getDataflowLabel());
			
			DataflowVersionDefinition childDataflowVersionDefinition = dataflowStageDefinition.getChildDataflowVersionDefinition();
			if(childDataflowVersionDefinition != null){
				//used for nested dataflows that may have multiple processlists so the dataflowlabel is unique.
				if(StringUtils.isEmpty(childDataflowVersionDefinition.getDataflowLabel())){
					if(processListStageName.equals(dataflowStageDefinition.getStageName()) || embeddedflowStageName.equals(dataflowStageDefinition.getStageName())){
						// For example, a parent labelled "main" and a stage labelled "Iter" give
						// the child "main/Iter".
						childDataflowVersionDefinition.setDataflowLabel(dataflow.getDataflowLabel() + "/" + dataflowStageDefinition.getLabel());
					}
					else{
						//other child dataflows are labelled by their name
						childDataflowVersionDefinition.setDataflowLabel(dataflow.getDataflowLabel() + "/" + childDataflowVersionDefinition.getName());						
					}
				}
			}
			// Runs the validator's own rules on each stage after the labels are set, so child
			// labels are in place when the stage is checked.
			results.mergeResults(super.validate(dataflowStageDefinition));
		}
		return results;
	}
}
