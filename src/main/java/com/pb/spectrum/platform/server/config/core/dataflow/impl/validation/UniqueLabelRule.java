package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to ensure that all stages,
 * data flow inputs, and data flow ouputs all 
 * have unique labels.  We cannot have different
 * objects with the same label.
 */
public class UniqueLabelRule implements ValidationRule {

	@Override
	public ValidationResults validate(Object object) {
		// With assertions off a wrong type fails at the cast below instead.
		assert object instanceof DataflowVersionDefinition;

        ValidationResults results = new ValidationResults();
        DataflowVersionDefinition dataflowVersionDefinition = (DataflowVersionDefinition)object;
        
        // Only a null object reaches here as null, and it then yields empty results rather than an
        // exception.
        if(dataflowVersionDefinition != null) {
        	// Both sets are shared across inputs, outputs and stages, so an input and a stage with
        	// the same label also clash.
        	Set<String> labelLookup = new HashSet<String>();
        	// A set, so a label used three or more times is reported once.
        	Set<String> duplicate = new HashSet<String>();
        	
        	// Check for duplicate lables for inputs
        	checkInputs(labelLookup, duplicate, dataflowVersionDefinition.getInputs());
        	// Check for duplicate labels for outputs
        	checkOutputs(labelLookup, duplicate, dataflowVersionDefinition.getOutputs());
        	// Check for duplicate labels for stages
        	checkStages(labelLookup, duplicate, dataflowVersionDefinition.getStages());
        	
        	// Update Validation Results if duplicates found
        	updateResults(duplicate, results);
        }

        return results;
	}
	
	
	/**
	 * This method adds all labels that are used
	 * more than once to the ValidationResults.
	 * @param duplicate The set of String representing the
	 *  labels that are duplicated
	 * @param results The ValidationResults for adding
	 * the duplicated labels.
	 */
	private void updateResults(Set<String> duplicate, ValidationResults results) {
		// Errors use the Stage type even when the clashing items are inputs or outputs.
		for(String stageLabel : duplicate) {
			results.addError(ValidationErrorType.Stage, stageLabel, 
	                "Labels must be unique.  One or more items has the label " + stageLabel);
		}
	}
	
	
	/**
	 * This method is used for checking for duplicate labels
	 * on DataflowInputDefinition.  The label of each input
	 * is added to the labelLookup.  If the label already
	 * exists then add the label to duplicate.  The duplicate set
	 * will be used for notifying which labels have duplicates.
	 * @param labelLookup The set of String that will be used
	 * for looking up labels.  It will be updated with all labels
	 * from the inputs list.
	 * @param duplicate The set of String that will be used for
	 * for looking up duplicate labels.  It will be updated with
	 * all inputs labels that exists more than once.
	 * @param inputs The list of DataflowInputDefinition that
	 * will be checked for duplicate labels.
	 */
	private void checkInputs(Set<String> labelLookup, Set<String> duplicate, List<DataflowInputDefinition> inputs) {
		// Add Dataflow Input Labels
    	for(DataflowInputDefinition input : inputs) {
    		checkLabel(input.getLabel(), labelLookup, duplicate);
    	}
	}
	
	/**
	 * This method is used for checking for duplicate labels
	 * on DataflowOutputDefinition.  The label of each ouput
	 * is added to the labelLookup.  If the label already
	 * exists then add the label to duplicate.  The duplicate set
	 * will be used for notifying which labels have duplicates.
	 * @param labelLookup The set of String that will be used
	 * for looking up labels.  It will be updated with all labels
	 * from the outputs list.
	 * @param duplicate The set of String that will be used for
	 * for looking up duplicate labels.  It will be updated with
	 * all output labels that exists more than once.
	 * @param outputs The list of DataflowOutputDefinition that
	 * will be checked for duplicate labels.
	 */
	private void checkOutputs(Set<String> labelLookup, Set<String> duplicate, List<DataflowOutputDefinition> outputs) {
		// Add Dataflow Output Labels
    	for(DataflowOutputDefinition output : outputs) {
    		checkLabel(output.getLabel(), labelLookup, duplicate);
    	}
	}
	
	/**
	 * This method is used for checking for duplicate labels
	 * on DataflowStageDefinition.  The label of each stage
	 * is added to the labelLookup.  If the label already
	 * exists then add the label to duplicate.  The duplicate set
	 * will be used for notifying which labels have duplicates.
	 * @param labelLookup The set of String that will be used
	 * for looking up labels.  It will be updated with all labels
	 * from the stages set.
	 * @param duplicate The set of String that will be used for
	 * for looking up duplicate labels.  It will be updated with
	 * all stage labels that exists more than once.
	 * @param stages The set of DataflowStageDefinition that
	 * will be checked for duplicate labels.
	 */
	private void checkStages(Set<String> labelLookup, Set<String> duplicate, Set<DataflowStageDefinition> stages) {
		// Add Stage Labels
    	for(DataflowStageDefinition stage : stages) {
    		checkLabel(stage.getLabel(), labelLookup, duplicate);
    	}
	}
	
	/**
	 * This method is used to consolidate the process
	 * of checking labels for duplicates.  If the label
	 * already exists in the labelLookup then it is added
	 * to duplicate.
	 * @param label The label to check for duplicate.
	 * @param labelLookup The set of String representing the
	 * labels found so far.
	 * @param duplicate The set of String representing labels
	 * that have been found for multiple inputs / outputs / stages.
	 */
	private void checkLabel(String label, Set<String> labelLookup, Set<String> duplicate) {
		// Set.add returns false when the label is already present, so the second and later uses
		// land in duplicate; a null label is handled the same way, and two null labels count as a
		// duplicate.
		if(!labelLookup.add(label)) {
			duplicate.add(label);
		}
	}

}
