// Stand-in for the platform's RemoteServerEntry: this server's working record of one server it knows
// of.
package com.pb.spectrum.platform.server.common.remote;

public class RemoteServerEntry {

    private final ServerDefinition server;

    public RemoteServerEntry(ServerDefinition server) {
        this.server = server;
    }

    @Override
    public String toString() {
        return "entry of " + server.getName();
    }
}
