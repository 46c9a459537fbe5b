// Stand-in for the platform's ReportException: a report template could not be read or compiled.
package com.pb.spectrum.platform.server.common.reporting;

public class ReportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
