package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

/**
 * XML text could not be parsed or written.
 */
public class DocumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocumentException(Throwable cause) {
        super(cause);
    }
}
