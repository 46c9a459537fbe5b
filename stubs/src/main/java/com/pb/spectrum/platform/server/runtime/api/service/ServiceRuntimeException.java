// Stand-in for the platform's ServiceRuntimeException: the service runtime could not do what was
// asked of it. It is unchecked: callers catch it around calls that do not declare it.
package com.pb.spectrum.platform.server.runtime.api.service;

public class ServiceRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceRuntimeException(String message) {
        super(message);
    }
}
