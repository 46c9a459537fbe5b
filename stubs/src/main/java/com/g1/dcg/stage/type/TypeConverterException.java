// Stand-in for the platform's TypeConverterException: a type conversion question could not be
// answered, such as one that names no type.
package com.g1.dcg.stage.type;

public class TypeConverterException extends Exception {

    private static final long serialVersionUID = 1L;

    public TypeConverterException(String message) {
        super(message);
    }
}
