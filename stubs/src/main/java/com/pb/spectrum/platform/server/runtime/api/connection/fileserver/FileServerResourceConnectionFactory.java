// Stand-in for the platform's FileServerResourceConnectionFactory: the factory of file server
// connections in the runtime. Its class name is the factory type of every file server connection
// type, which is all the configuration server takes from it.
package com.pb.spectrum.platform.server.runtime.api.connection.fileserver;

public class FileServerResourceConnectionFactory {
}
