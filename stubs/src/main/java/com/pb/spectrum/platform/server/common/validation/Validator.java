// Stand-in for the platform's Validator: runs each of its rules on an object and merges what they
// all report. A Validator is itself a rule, so one can be a rule of another.
package com.pb.spectrum.platform.server.common.validation;

import java.util.ArrayList;
import java.util.List;

public class Validator implements ValidationRule {

    private List<ValidationRule> rules = new ArrayList<>();

    /** The rules, run in this order; null leaves none. */
    public void setRules(List<ValidationRule> rules) {
        this.rules = rules == null ? new ArrayList<>() : new ArrayList<>(rules);
    }

    /**
     * The errors of every rule, in rule order. An exception thrown by a rule is not caught, so it
     * ends the validation and reaches the caller.
     */
    @Override
    public ValidationResults validate(Object object) {
        ValidationResults results = new ValidationResults();
        for (ValidationRule rule : rules) {
            results.mergeResults(rule.validate(object));
        }
        return results;
    }
}
