/*
 * Validates the child dataflow held by a single stage by passing it to the configuration manager's
 * full dataflow validation and merging what comes back into this rule's results. A stage without a
 * child dataflow yields empty results.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;

/**
 * This validation rule will take a Child Dataflow (if it exists) and validate
 * it based on all the other rule-sets.
 *
 */
public class ChildDataflowValidationRule implements ValidationRule{
    
    /**
     * Set once in the constructor and used on every call that finds a child dataflow.
     */
    private DataflowConfigurationManager dataflowConfigManager;

    public ChildDataflowValidationRule(DataflowConfigurationManager dataflowConfigManager) {
        this.dataflowConfigManager = dataflowConfigManager;
    }
    
    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowStageDefinition);
        ValidationResults results= new ValidationResults();
        DataflowStageDefinition dataflowStageDefinition = (DataflowStageDefinition) object;
        
        DataflowVersionDefinition childDataflowVersionDefinition = dataflowStageDefinition.getChildDataflowVersionDefinition();
        
        // A null child means the stage embeds no dataflow, so there is nothing to check and the
        // results stay empty.
        if (childDataflowVersionDefinition != null) {
            results.mergeResults(dataflowConfigManager.validateDataflow(childDataflowVersionDefinition));
        }
        
        return results;
    }

}
