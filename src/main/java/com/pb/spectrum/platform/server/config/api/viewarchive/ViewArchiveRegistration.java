/*
 * Names a view archive and the server that registered it; only the server can be changed after
 * construction.
 */
package com.pb.spectrum.platform.server.config.api.viewarchive;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

import java.io.Serializable;

/**
 * A view archive registered by a server.
 */
public class ViewArchiveRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ServerDefinition server;

    public ViewArchiveRegistration(String name, ServerDefinition server) {
        this.name = name;
        this.server = server;
    }

    /**
     * A shallow copy: both objects share one ServerDefinition, and the copy is always the base
     * class, even when made from a local registration.
     */
    public ViewArchiveRegistration(ViewArchiveRegistration other) {
        this(other.name, other.server);
    }

    public String getName() {
        return name;
    }

    public ServerDefinition getServer() {
        return server;
    }

    public void setServer(ServerDefinition server) {
        this.server = server;
    }
}
