package com.pb.spectrum.platform.server.config.api.fileserver;

/**
 * No file server connection has the name asked for, or the default connection cannot be had.
 */
public class FileServerConnectionNotFoundException extends FileServerConfigurationException {

    private static final long serialVersionUID = 1L;

    public FileServerConnectionNotFoundException(String message) {
        super(message);
    }

    /**
     * The message comes from the cause, as Exception(Throwable) gives it.
     */
    public FileServerConnectionNotFoundException(Throwable cause) {
        super(cause);
    }
}
