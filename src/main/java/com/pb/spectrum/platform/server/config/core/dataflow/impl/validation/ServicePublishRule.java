/*
 * Checks that a dataflow version of the Service type can be published as a service; dataflows of
 * any other type pass with no errors. It requires exactly one input and exactly one output. It
 * rejects the reserved field name user_fields in the schema of that input or output. It walks the
 * dataflow, its child dataflows and any exposed dataflows that stages name, reporting every
 * distributed stage. If the dataflow itself is exposed, the service runtime provider validates it
 * and its errors are merged in. A DataflowConfigurationException ends the checks with one Service
 * error, keeping errors added before it.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceRuntimeProvider;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceValidationResults;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the validation rule that checks to make sure that a dataflow that is marked as a Service
 * is correct.  This includes details like making sure there is one and only one input port and 
 * one and only one output port.
 * 
 * 
 */
public class ServicePublishRule implements ValidationRule {
    private static final String RESERVED_FIELDNAME_USER_FIELDS = "user_fields";

    /**
     * The choice pattern picks the wording from the count: 0 gives "no input", 1 gives "one
     * input", and 2 gives "2 inputs".
     */
    private static final MessageFormat INPUT_MESSAGE_FORMAT = new MessageFormat(
            "Dataflow has {0,choice,0#no input| 1#one input| 1<{0,number,integer} inputs}. "
                    + "If published as a Service it must have one input.");

    private static final MessageFormat OUTPUT_MESSAGE_FORMAT = new MessageFormat(
            "Dataflow has {0,choice,0#no output| 1#one output| 1<{0,number,integer} outputs}. "
                    + "If published as a Service it must have one output.");

    private static final MessageFormat DISTRIBUTED_STAGE_FORMAT = new MessageFormat(
            "Dataflow or embedded dataflow has distributed stage with name {0}. "
                    + "Distributed stage not allowed if published as a Service.");

    /**
     * Arguments are the port direction, the port label and the reserved name.
     */
    private static final MessageFormat RESERVED_FIELDNAME_FORMAT = new MessageFormat(
            "Invalid use of reserved field name in {0} port {1}: {2}");

    /**
     * Set through the setter; used only when the dataflow is exposed.
     */
    private ServiceRuntimeProvider serviceRuntimeProvider;

    /**
     * Set through the setter and used for every Service dataflow, to test exposure and to load
     * sub-dataflows by name, so it must be set before validate runs.
     */
    private DataflowConfigurationProvider dataflowConfigurationProvider;

    @Override
    public ValidationResults validate(Object obj) {
        assert (obj instanceof DataflowVersionDefinition);

        ValidationResults results = new ValidationResults();

        DataflowVersionDefinition dataflowVersionDefinition = (DataflowVersionDefinition) obj;

        try {
            if (dataflowVersionDefinition.getType() == DataflowType.Service) {
                int numInputs = dataflowVersionDefinition.getInputs().size();
                // Field names are checked only when the count is right; with zero or several
                // inputs, only the count error is added.
                if (numInputs == 1) {
                    DataflowInputDefinition inputDefinition = dataflowVersionDefinition.getInputs().get(0);
                    List<FieldDefinition> fields = inputDefinition.getSchema().getFields();
                    for (FieldDefinition field : fields) {
                        // The match is exact and case-sensitive, and each field with that name
                        // adds its own error.
                        if (field.getName().equals(RESERVED_FIELDNAME_USER_FIELDS)) {
                            results.addError(ValidationErrorType.Stage, inputDefinition.getLabel(), RESERVED_FIELDNAME_FORMAT.format(new String[] { "input",
                                    inputDefinition.getLabel(), RESERVED_FIELDNAME_USER_FIELDS }));
                        }
                    }
                } else{ 
                    // Boxed into an Integer array so the choice format can read the count as a
                    // number.
                    results.addError(ValidationErrorType.Dataflow, "", INPUT_MESSAGE_FORMAT.format(new Integer[] { numInputs }));
                }
                
                int numOutputs = dataflowVersionDefinition.getOutputs().size();
                if (numOutputs == 1) {
                    DataflowOutputDefinition outputDefinition = dataflowVersionDefinition.getOutputs().get(0);
                    List<FieldDefinition> fields = outputDefinition.getSchema().getFields();
                    for (FieldDefinition field : fields) {
                        if (field.getName().equals(RESERVED_FIELDNAME_USER_FIELDS)) {
                            results.addError(ValidationErrorType.Stage, outputDefinition.getLabel(), RESERVED_FIELDNAME_FORMAT.format(new String[] { "output",
                                    outputDefinition.getLabel(), RESERVED_FIELDNAME_USER_FIELDS }));
                        }
                    }
                } else {
                    results.addError(ValidationErrorType.Dataflow, "", OUTPUT_MESSAGE_FORMAT.format(new Integer[] { numOutputs }));
                }

                // Seeded with this dataflow's own name, so a stage that refers to it by name is
                // not expanded again.
                Set<String> parents = new HashSet<String>();
                parents.add(dataflowVersionDefinition.getName());
                validateDistributed(parents, dataflowVersionDefinition, results);
                
                if (dataflowConfigurationProvider.isDataFlowExposed(dataflowVersionDefinition.getName())) {
                    results.mergeResults(validateExposedService(dataflowVersionDefinition));
                }
            }
        } catch (DataflowConfigurationException e) {
            results.addError(ValidationErrorType.Service, "", "Error validating service: " + e.getMessage());
        }

        return results;
    }

    public void setServiceRuntimeProvider(ServiceRuntimeProvider runtimeProvider) {
        serviceRuntimeProvider = runtimeProvider;
    }
    
    public void setDataflowConfigurationProvider(DataflowConfigurationProvider provider) {
        dataflowConfigurationProvider = provider;
    }
    
    private void validateDistributed(Set<String> parents, DataflowVersionDefinition dataflow, ValidationResults results) throws DataflowConfigurationException {
        // Depth-first: each stage is checked, then its child dataflow, then any exposed dataflow
        // it names, all adding to the same results.
        for (DataflowStageDefinition stage : dataflow.getStages()) {
            if (stage.isDistributed()) {
                results.addError(ValidationErrorType.Stage, stage.getLabel(), DISTRIBUTED_STAGE_FORMAT.format(new String[] { stage.getLabel() }));
            }
            DataflowVersionDefinition childFlow = stage.getChildDataflowVersionDefinition();
            if (childFlow != null) {
                // Child dataflows are always walked; the parents set is not consulted for them.
                validateDistributed(parents, childFlow, results);
            }
            
            // The set is shared across the whole walk. A stage whose stage name is already in it
            // is not expanded, and the loaded dataflow's name is added before recursing into it.
            if (dataflowConfigurationProvider.isDataFlowExposed(stage.getStageName()) && !parents.contains(stage.getStageName())) {
                DataflowVersionDefinition subFlow = dataflowConfigurationProvider.getDataflow(stage.getStageName());
                parents.add(subFlow.getName());
                validateDistributed(parents, subFlow, results);
            }
        }
    }
    
    private ValidationResults validateExposedService(DataflowVersionDefinition dataflowVersionDefinition) {
        ValidationResults results = new ValidationResults();
        
        try {
            // Each returned entry carries a name and its own errors, and each error is prefixed
            // with that name in the merged message.
            List<ServiceValidationResults> validateResultsList = serviceRuntimeProvider.validate(dataflowVersionDefinition, true);
            for (ServiceValidationResults validationResults : validateResultsList) {
                String name = validationResults.getName();
                for (String error : validationResults.getValidationResults().getErrors()) {
                    results.addError(ValidationErrorType.Service, name, name + ": " + error);
                }
            }
        } catch (ServiceRuntimeException e) {
            // A runtime failure becomes one Exception error labelled with the exception class
            // name, and the caller's other results are left intact.
            results.addError(ValidationErrorType.Exception, e.getClass().getName(), "Exception while validating: " + e.getMessage());
        }
        
        return results;
    }
}
