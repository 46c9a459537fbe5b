package com.pb.spectrum.platform.server.config.api.report;

import com.pb.spectrum.platform.server.common.reporting.ReportType;

import java.io.Serializable;

/**
 * A registered report template: where it comes from, and whether it carries its own query so that
 * a report can fetch its data without inputs from the dataflow.
 */
public class ReportTemplateConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReportType type;
    private boolean hasEmbeddedQuery;

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    public boolean isHasEmbeddedQuery() {
        return hasEmbeddedQuery;
    }

    public void setHasEmbeddedQuery(boolean hasEmbeddedQuery) {
        this.hasEmbeddedQuery = hasEmbeddedQuery;
    }
}
