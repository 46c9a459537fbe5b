/*
 * Checks the declared field types in the schemas of a dataflow's inputs and outputs. Each field is
 * checked in two ways: a null type is reported, and a concrete type whose name the type
 * configuration manager does not know is reported as unknown. Other kinds of field type pass
 * without a lookup. Every error goes into one results object, keyed by field name and tagged with
 * the word "input" or "output".
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.ConcreteFieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;
import com.pb.spectrum.platform.server.config.core.type.TypeConfigurationManager;

import java.text.MessageFormat;

/**
 * This class validates dataflow field types.
 *
 */
public class FieldTypeValidationRule implements ValidationRule {

    /**
     * {0} is the field name and {1} is the location word passed by validate.
     */
    private static final MessageFormat NULL_FIELD_TYPE_MESSAGE_FORMAT =
            new MessageFormat("Field {0} has a null field type in {1}. Field type cannot be null.");

    /**
     * {2} is the concrete type name that had no type configuration.
     */
    private static final MessageFormat INVALID_FIELD_TYPE_MESSAGE_FORMAT =
            new MessageFormat("Field {0} declared in {1} has an unknown type: {2}");

    /**
     * Resolves type names to configurations; a null return marks the name as unknown.
     */
    private TypeConfigurationManager typeConfigManager;

    public FieldTypeValidationRule(TypeConfigurationManager configManager) {
        this.typeConfigManager = configManager;
    }

    /**
     * Performs field type validation.
     * @param object a <code>DataflowVersionDefinition</code> to validate
     * @return the results of the validation
     */
    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowVersionDefinition);
        ValidationResults results = new ValidationResults();
        DataflowVersionDefinition dataflow = (DataflowVersionDefinition) object;

        for (DataflowInputDefinition input : dataflow.getInputs()) {
            SchemaDefinition schema = input.getSchema();
            // Every field of every input schema is checked, and the same is done for outputs
            // below.
            for (FieldDefinition field : schema.getFields()) {
                validateField(field, "input", results);
            }
        }

        for (DataflowOutputDefinition output : dataflow.getOutputs()) {
            SchemaDefinition schema = output.getSchema();
            for (FieldDefinition field : schema.getFields()) {
                validateField(field, "output", results);
            }
        }

        return results;
    }

    private void validateField (FieldDefinition field, String location, ValidationResults results) {
        // Make sure no field types are null.
        if(field.getType() == null) {
            // The method goes on after this error. The instanceof test below is false for null, so
            // the same field never gets a second error.
            results.addError(ValidationErrorType.Field, field.getName(),
                             NULL_FIELD_TYPE_MESSAGE_FORMAT.format(new String[] {field.getName(), location}));
        }

        // Make sure all fields use types we know about.
        FieldTypeDefinition fieldType = field.getType() ;
        // Only concrete types are looked up by name; other field type kinds are accepted without a
        // check.
        if (fieldType instanceof ConcreteFieldTypeDefinition) {
            ConcreteFieldTypeDefinition concreteFieldType = (ConcreteFieldTypeDefinition) fieldType;
            // Example: an output field whose concrete type name has no configuration yields "Field
            // <name> declared in output has an unknown type: <type name>".
            if (typeConfigManager.getTypeConfiguration(concreteFieldType.getName()) == null) {
                results.addError(ValidationErrorType.Field, field.getName(),
                                 INVALID_FIELD_TYPE_MESSAGE_FORMAT.format(new String[] {field.getName(), location, concreteFieldType.getName()}));
            }
        }
    }
}
