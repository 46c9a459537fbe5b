// Stand-in for the platform's DataflowReportInfo: a report of a dataflow as handed to the metadata
// persisters - its id, its report template and its data source connection.
package com.pb.spectrum.api.metadata.report;

public class DataflowReportInfo {

    private final String id;
    private final String reportTemplateName;
    private final String dataSourceConnectionName;

    public DataflowReportInfo(String id, String reportTemplateName, String dataSourceConnectionName) {
        this.id = id;
        this.reportTemplateName = reportTemplateName;
        this.dataSourceConnectionName = dataSourceConnectionName;
    }

    public String getId() {
        return id;
    }

    public String getReportTemplateName() {
        return reportTemplateName;
    }
}
