// Stand-in for the platform's common.remote.ServerDefinition: the identity of a server in a cluster.
package com.pb.spectrum.platform.server.common.remote;

import java.io.Serializable;

public class ServerDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public ServerDefinition(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
