// Stand-in for the platform's ValidationException: a configuration failed validation; the message
// lists the errors.
package com.pb.spectrum.platform.server.common.validation;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

public class ValidationException extends SpectrumException {

    private static final long serialVersionUID = 1L;

    public ValidationException(ValidationResults results) {
        super("Validation failed: " + results);
    }
}
