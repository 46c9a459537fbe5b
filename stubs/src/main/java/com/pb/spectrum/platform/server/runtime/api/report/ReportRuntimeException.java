// Stand-in for the platform's ReportRuntimeException: the report runtime refused a template.
package com.pb.spectrum.platform.server.runtime.api.report;

public class ReportRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportRuntimeException(String message) {
        super(message);
    }

    public ReportRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
