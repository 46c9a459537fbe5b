/*
 * Marks a registration as made by this server; it adds no state, so only its class tells it apart
 * from a plain registration.
 */
package com.pb.spectrum.platform.server.config.api.viewarchive;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

/**
 * A view archive registered by this server itself.
 */
public class LocalViewArchiveRegistration extends ViewArchiveRegistration {

    private static final long serialVersionUID = 1L;

    public LocalViewArchiveRegistration(String name, ServerDefinition server) {
        super(name, server);
    }
}
