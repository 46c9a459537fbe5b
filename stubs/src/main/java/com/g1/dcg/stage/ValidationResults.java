// Stand-in for the platform's stage ValidationResults: the error messages found checking a stage's
// settings.
package com.g1.dcg.stage;

import java.util.ArrayList;
import java.util.List;

public class ValidationResults {

    private final List<String> errors = new ArrayList<>();

    public void addError(String error) {
        errors.add(error);
    }

    public void mergeResults(ValidationResults results) {
        if (results != null) {
            errors.addAll(results.errors);
        }
    }

    /** The error messages in the order they were added; a copy. */
    public String[] getErrors() {
        return errors.toArray(new String[0]);
    }
}
