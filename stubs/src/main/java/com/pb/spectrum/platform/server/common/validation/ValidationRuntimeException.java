// Stand-in for the platform's ValidationRuntimeException: unchecked, it carries the results of a
// failed validation out of a validator.
package com.pb.spectrum.platform.server.common.validation;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

public class ValidationRuntimeException extends SpectrumRuntimeException {

    private static final long serialVersionUID = 1L;

    private final ValidationResults results;

    public ValidationRuntimeException(ValidationResults results) {
        super("Validation failed: " + results);
        this.results = results;
    }

    public ValidationResults getResults() {
        return results;
    }
}
