/*
 * For dataflows of type Job, reports one error if any inputs exist and a separate error if any
 * outputs exist. Other dataflow types always get empty results.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

/**
 * A rule to verify that if a dataflow is a job, that it does not have inputs or outputs.
 *
 */
public class JobRule implements ValidationRule {

    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowVersionDefinition);
        ValidationResults results = new ValidationResults();
        DataflowVersionDefinition dataflow = (DataflowVersionDefinition)object;
        
        // Enum identity comparison, so a null type simply does not match.
        if (DataflowType.Job == dataflow.getType()) {
            // A null list is treated the same as an empty one.
            if (dataflow.getInputs() != null && dataflow.getInputs().size() > 0) {
                results.addError(ValidationErrorType.Dataflow, "", "A job is not allowed to have DataflowInputs");
            }
                
            // Checked independently of inputs, so a job with both inputs and outputs receives two
            // errors.
            if (dataflow.getOutputs() != null && dataflow.getOutputs().size() > 0) {
                results.addError(ValidationErrorType.Dataflow, "", "A job is not allowed to have DataflowOutputs");
            }
        }
        
        return results;
    }
}
