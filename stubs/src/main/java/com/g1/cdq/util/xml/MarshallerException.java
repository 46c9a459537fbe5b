// Stand-in for the platform's MarshallerException: the checked exception raised when an object
// cannot be written to, or read from, its XML form.
package com.g1.cdq.util.xml;

public class MarshallerException extends Exception {

    private static final long serialVersionUID = 1L;

    public MarshallerException(String message) {
        super(message);
    }

    public MarshallerException(Throwable cause) {
        super(cause);
    }

    public MarshallerException(String message, Throwable cause) {
        super(message, cause);
    }
}
