// Stand-in for the platform's ResourceConnectionProvider: the service through which deployed
// archives reach resource connections. The configuration server only hands it on to the archives'
// contexts, so it declares nothing here.
package com.pb.spectrum.api.metadata.connection;

public interface ResourceConnectionProvider {
}
