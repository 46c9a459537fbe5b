package com.pb.spectrum.platform.server.config.api.fileserver;

/**
 * Read access to the file server connections, by connection name.
 */
public interface FileServerConfigurationProvider {

    /**
     * The connection of that name; an empty name, or the system's own, gives the default
     * connection.
     *
     * @throws FileServerConnectionNotFoundException if no connection has the name
     */
    FileServerConnection getFileServerConnection(String name) throws FileServerConnectionNotFoundException;
}
