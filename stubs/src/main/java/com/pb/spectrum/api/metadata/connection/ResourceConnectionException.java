// Stand-in for the platform's ResourceConnectionException: a resource connection, or its type, could
// not be registered, made, found or changed as asked. The configuration side's exception extends it.
package com.pb.spectrum.api.metadata.connection;

public class ResourceConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceConnectionException(String message) {
        super(message);
    }

    public ResourceConnectionException(Throwable cause) {
        super(cause);
    }

    public ResourceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
