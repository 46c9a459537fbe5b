// Stand-in for the platform's ValidationResults: the errors found validating a configuration, each
// with what it is about, the name of the object at fault, the label of the dataflow it was found in
// and a message; no errors means success.
package com.pb.spectrum.platform.server.common.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValidationResults implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ValidationError> errors = new ArrayList<>();

    /** An error with no dataflow label. */
    public void addError(ValidationErrorType type, String name, String message) {
        addError(type, name, null, message);
    }

    public void addError(ValidationErrorType type, String name, String label, String message) {
        errors.add(new ValidationError(type, name, label, message));
    }

    /** Adds the errors of the other results; null adds nothing. */
    public void mergeResults(ValidationResults results) {
        if (results != null) {
            errors.addAll(results.errors);
        }
    }

    /** Adds one error per message, all with the same type, name and label; null adds nothing. */
    public void mergeResults(ValidationErrorType type, String name, String label, List<String> messages) {
        if (messages != null) {
            for (String message : messages) {
                addError(type, name, label, message);
            }
        }
    }

    /** The errors in the order they were added; unmodifiable. */
    public List<ValidationError> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    @Override
    public String toString() {
        List<String> lines = new ArrayList<>();
        for (ValidationError error : errors) {
            lines.add(error.toString());
        }
        return String.join("; ", lines);
    }
}
