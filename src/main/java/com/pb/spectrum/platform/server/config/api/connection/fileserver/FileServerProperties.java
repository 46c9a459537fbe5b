package com.pb.spectrum.platform.server.config.api.connection.fileserver;

import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;

/**
 * The properties a file server connection is set up with. The instances are shared by every file
 * server connection type, so they are not to be changed.
 */
public final class FileServerProperties {

    /** The URL of the file server, kept under the option name "url". */
    public static final PropertyMetadata URL =
            new PropertyMetadata("url", String.class.getName(), null, "The URL of the file server");

    /**
     * No instances; the class holds shared constants only.
     */
    private FileServerProperties() {
    }
}
