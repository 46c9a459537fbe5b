package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.ColumnMappingDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.ColumnMappingFieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class validates column mappings for all column mapping transformers
 * in a dataflow.
 *
 */
public class ColumnMappingRule implements ValidationRule {

    /**
     * Performs column mapping validation.
     * @param object a <code>DataflowVersionDefinition</code> to validate
     * @return the results of the validation
     */
    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowVersionDefinition);
        ValidationResults results = new ValidationResults();

        DataflowVersionDefinition dataflow = (DataflowVersionDefinition) object;
        
        // Get all of the channels in use by the dataflow.
        Set<DataflowChannelDefinition> channels = dataflow.getChannels();
        for (DataflowChannelDefinition channel : channels) {
            
            // Get all of the field transformers for each of these channels
            for (FieldTransformerDefinition transformerDefinition : channel.getFieldTransformers()) {
                // Check each transformer to see if it is a column mapping transformer
                if (transformerDefinition instanceof ColumnMappingFieldTransformerDefinition) {
                    // Validate the column mappings for this transformer
                    validateColumnMappings(((ColumnMappingFieldTransformerDefinition) transformerDefinition).getColumnMappingDefinitions(), results);
                }
                
            }
        }

        return results;
    }
    
    /*
     * Validates the column mappings by looking for nulls and duplicates
     */
    private void validateColumnMappings(List<ColumnMappingDefinition> columnMappings, ValidationResults results) {
        // A transformer with a null mapping list produces no errors.
        if (columnMappings == null) {
            return ;
        }
        
        // Original names and new names are tracked separately. The same string used once as an
        // original name and once as a new name is allowed.
        Set originalNames = new HashSet();
        Set newNames = new HashSet();
        
        for (ColumnMappingDefinition columnMapping : columnMappings) {
            // Check the original name for null or duplication
            String originalName = columnMapping.getOriginalName();
            if (originalName != null) {
                // Every repeat of a name adds its own error. For example, "A" appearing three
                // times gives two errors.
                if (originalNames.contains(originalName)) {
                    results.addError(ValidationErrorType.Column, originalName, "Duplicate original name in column mapping: " + originalName);
                } else {
                    originalNames.add(originalName);
                }
            } else {
                // A null name is reported but not recorded, so several null names each produce a
                // "cannot be null" error and no duplicate error.
                results.addError(ValidationErrorType.Column, "", "Original name in column mapping cannot be null");
            }
            
            // Check the new name for null or duplication
            String newName = columnMapping.getNewName();
            if (newName != null) {
                if (newNames.contains(newName)) {
                    results.addError(ValidationErrorType.Column, newName, "Duplicate new name in column mapping: " + newName);
                } else {
                    newNames.add(newName);
                }
            } else {
                results.addError(ValidationErrorType.Column, "", "New name in column mapping cannot be null");
            }
        }
    }
}
