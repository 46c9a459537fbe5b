// Stand-in for the platform's ReportTemplateSpecification: a report template ready for the report
// engine - its JRXML document, where it comes from, its data sets (the main one first), and whether
// the main data set carries its own query.
package com.pb.spectrum.platform.server.common.reporting;

import java.util.Collection;

public class ReportTemplateSpecification {

    private final byte[] template;
    private final ReportType type;
    private final Collection<DataSetSpecification> dataSets;
    private final boolean hasEmbeddedQuery;

    public ReportTemplateSpecification(byte[] template, ReportType type, Collection<DataSetSpecification> dataSets,
            boolean hasEmbeddedQuery) {
        this.template = template;
        this.type = type;
        this.dataSets = dataSets;
        this.hasEmbeddedQuery = hasEmbeddedQuery;
    }

    public byte[] getTemplate() {
        return template;
    }

    public ReportType getType() {
        return type;
    }

    public Collection<DataSetSpecification> getDataSets() {
        return dataSets;
    }

    public boolean isHasEmbeddedQuery() {
        return hasEmbeddedQuery;
    }
}
