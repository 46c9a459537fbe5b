// Stand-in for the platform's ServiceRuntimeException: the service runtime could not do what was
// asked of it.
package com.pb.spectrum.platform.server.runtime.api.service;

public class ServiceRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceRuntimeException(String message) {
        super(message);
    }
}
