// Stand-in for the platform's LocalServerProvider: gives the definition of the server this program
// is.
package com.pb.spectrum.platform.server.common.remote;

public interface LocalServerProvider {

    ServerDefinition getLocalServer();
}
