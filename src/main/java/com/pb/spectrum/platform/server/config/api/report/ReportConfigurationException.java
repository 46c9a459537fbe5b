package com.pb.spectrum.platform.server.config.api.report;

/**
 * A report configuration or report template could not be read, stored or removed as asked.
 */
public class ReportConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportConfigurationException(String message) {
        super(message);
    }

    public ReportConfigurationException(Throwable cause) {
        super(cause);
    }

    /**
     * Message first, then cause, as in RemoteServerConfigurationException.
     */
    public ReportConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
