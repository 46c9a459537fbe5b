// Stand-in for the platform's ServiceRuntimePublisher: tells the service runtime that a service's
// configuration changed. The runtime is not rebuilt, so it keeps the names of the services published
// to it.
package com.pb.spectrum.platform.server.runtime.api.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRuntimePublisher {

    private final Set<String> services = ConcurrentHashMap.newKeySet();

    public void updateService(String serviceName) {
        if (serviceName == null) {
            throw new IllegalArgumentException("The service has no name");
        }
        services.add(serviceName);
    }
}
