/*
 * Extends the read-only file server provider with create, update, delete, list-all and
 * default-connection operations on FileServerConnection. Every method can throw
 * FileServerConfigurationException. Adding a connection returns a FileServerConnection, so callers
 * have a value to continue with after the create.
 */
package com.pb.spectrum.platform.server.config.core.fileserver;

import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConfigurationException;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConnection;

import java.util.List;

public interface FileServerConfigurationManager
        extends FileServerConfigurationProvider {
    /**
     * Expected to fail when a connection with the same name already exists, as the implementation
     * shows through its DuplicateNameException mapping.
     */
    FileServerConnection addFileServerConnection(FileServerConnection fileServerConnection)
            throws FileServerConfigurationException;

    void updateFileServerConnection(FileServerConnection fileServerConnection)
            throws FileServerConfigurationException;

    void deleteFileServerConnection(FileServerConnection fileServerConnection)
            throws FileServerConfigurationException;

    List<FileServerConnection> getAllFileServerConnections() throws FileServerConfigurationException;

    FileServerConnection getDefaultConnection() throws FileServerConfigurationException;
}
