// Stand-in for the platform's validation error entry: what an error is about, the name of the
// object at fault, the label of the dataflow it was found in (null when not given) and the message.
package com.pb.spectrum.platform.server.common.validation;

import java.io.Serializable;

public class ValidationError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ValidationErrorType type;
    private final String name;
    private final String label;
    private final String message;

    public ValidationError(ValidationErrorType type, String name, String label, String message) {
        this.type = type;
        this.name = name;
        this.label = label;
        this.message = message;
    }

    public ValidationErrorType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        String where = label == null || label.isEmpty() ? "" : " in " + label;
        return type + " " + name + where + ": " + message;
    }
}
