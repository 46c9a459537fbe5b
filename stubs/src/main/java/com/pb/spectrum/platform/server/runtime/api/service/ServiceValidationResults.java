// Stand-in for the platform's ServiceValidationResults: what the service runtime found checking one
// source of a service (one of the ways it is exposed), by the source's name.
package com.pb.spectrum.platform.server.runtime.api.service;

import com.g1.dcg.stage.ValidationResults;

public class ServiceValidationResults {

    private final String name;
    private final ValidationResults validationResults;

    public ServiceValidationResults(String name, ValidationResults validationResults) {
        this.name = name;
        this.validationResults = validationResults;
    }

    public String getName() {
        return name;
    }

    public ValidationResults getValidationResults() {
        return validationResults;
    }
}
