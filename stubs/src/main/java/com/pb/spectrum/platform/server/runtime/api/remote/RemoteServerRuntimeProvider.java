// Stand-in for the platform's RemoteServerRuntimeProvider: tests whether a remote server can be
// reached, by opening a connection to its host and port.
package com.pb.spectrum.platform.server.runtime.api.remote;

import com.pb.spectrum.platform.server.common.remote.RemoteServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RemoteServerRuntimeProvider {

    private static final int TIMEOUT_MILLIS = 5000;

    public boolean testRemoteServer(RemoteServer remoteServer) {
        if (remoteServer.getHost() == null) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(remoteServer.getHost(), remoteServer.getPort()), TIMEOUT_MILLIS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
