/*
 * Reports a single Dataflow error, labelled with the dataflow's label, when the stage set is null
 * or empty; otherwise returns empty results.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

/**
 * Validates that the Dataflow has some stages defined.
 *
 */
public class NoStagesRule implements ValidationRule {

    /*
     * Validates that the Dataflow has some stages defined.
     */
    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowVersionDefinition);
        ValidationResults results = new ValidationResults();
        DataflowVersionDefinition dataflow = (DataflowVersionDefinition)object;
        // The null test runs first, so a null stage set is reported instead of making size()
        // throw.
        if (dataflow.getStages() == null || dataflow.getStages().size() == 0) {
            results.addError(ValidationErrorType.Dataflow, "", dataflow.getDataflowLabel(),"No stages have been added");
        }
        return results;
    }

}
