// Stand-in for the platform's FileServerRuntimeProvider: the file servers of the runtime, which is
// not rebuilt. The server's own file server is its local file system, and a URL is served by the
// file server of its protocol: file (the local file system), ftp, or esclient (the client's files).
package com.pb.spectrum.platform.server.runtime.api.fileserver;

import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConfigurationException;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConnection;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

public class FileServerRuntimeProvider {

    /** The name of the server's own file server. */
    public static final String DEFAULT_CONNECTION_NAME = "Spectrum Technology Platform";

    private static final Map<String, String> LABELS = Map.of(
            "file", "pb.fileservers.file.name",
            "ftp", "pb.fileservers.ftp.name",
            "esclient", "pb.fileservers.esclient.name");

    /** The server's own file server: the root of its local file system. */
    public FileServerConnection getDefaultConnection() throws FileServerConfigurationException {
        try {
            return new FileServerConnection(DEFAULT_CONNECTION_NAME,
                    Paths.get("").toAbsolutePath().getRoot().toUri().toString());
        } catch (MalformedURLException e) {
            throw new FileServerConfigurationException(e);
        }
    }

    /**
     * @throws IllegalArgumentException if no file server serves the URL's protocol
     */
    public FileServerDescriptor getFileServerDescriptor(URL url) {
        String label = LABELS.get(url.getProtocol().toLowerCase(Locale.ROOT));
        if (label == null) {
            throw new IllegalArgumentException("No file server serves " + url.getProtocol() + " URLs such as " + url);
        }
        return new FileServerDescriptor(label);
    }
}
