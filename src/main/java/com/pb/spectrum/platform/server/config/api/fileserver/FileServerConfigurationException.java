package com.pb.spectrum.platform.server.config.api.fileserver;

/**
 * A file server connection could not be found, read, stored or removed as asked.
 */
public class FileServerConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileServerConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public FileServerConfigurationException(Throwable cause) {
        super(cause);
    }

    public FileServerConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
