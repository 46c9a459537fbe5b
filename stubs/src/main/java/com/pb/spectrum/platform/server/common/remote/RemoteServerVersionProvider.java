// Stand-in for the platform's RemoteServerVersionProvider: tells the version of this server, which
// other servers compare with their own, and which server this is.
package com.pb.spectrum.platform.server.common.remote;

public interface RemoteServerVersionProvider extends LocalServerProvider {

    String getServerVersion();
}
