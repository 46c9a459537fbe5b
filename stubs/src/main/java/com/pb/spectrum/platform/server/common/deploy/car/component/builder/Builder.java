// Stand-in for the platform's deployment Builder: makes one object of a deployment from what it was
// given, when asked.
package com.pb.spectrum.platform.server.common.deploy.car.component.builder;

public interface Builder<T> {

    /** @throws IllegalArgumentException what the builder was given does not describe a valid T */
    T build();
}
