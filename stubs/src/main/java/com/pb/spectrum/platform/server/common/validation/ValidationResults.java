// Stand-in for the platform's ValidationResults: the errors found validating a configuration, each
// with what it is about, the name of the object at fault and a message; no errors means success.
package com.pb.spectrum.platform.server.common.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValidationResults implements Serializable {

    private static final long serialVersionUID = 1L;

    private record Entry(ValidationErrorType type, String name, String message) implements Serializable {
    }

    private final List<Entry> errors = new ArrayList<>();

    public void addError(ValidationErrorType type, String name, String message) {
        errors.add(new Entry(type, name, message));
    }

    public void mergeResults(ValidationResults results) {
        if (results != null) {
            errors.addAll(results.errors);
        }
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    @Override
    public String toString() {
        List<String> lines = new ArrayList<>();
        for (Entry error : errors) {
            lines.add(error.type() + " " + error.name() + ": " + error.message());
        }
        return String.join("; ", lines);
    }
}
