package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A report a dataflow produces: the template, the output format, where its data comes from, its
 * parameters and its inputs.
 */
@NodeEntity(name = "DataflowReport")
public class DataflowReportDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Marked as the entity's id for the store; left out of equals and hashCode.
     */
    @Id
    private String id;
    private String reportId;
    private String label;
    private String reportTemplateName;
    private String outputFormat;
    private String tablespaceId;
    private String dataSourceConnectionName;
    /**
     * Compared in equals, so two reports that differ only in this flag are unequal.
     */
    private boolean useEmbeddedQuery = true;
    private Map<String, String> parameters = new HashMap<>();
    /**
     * Inputs hash by name alone, so two inputs with the same name but different content can both
     * sit in this set.
     */
    private Set<DataflowReportInputDefinition> reportInputs = new HashSet<>();

    public DataflowReportDefinition() {
    }

    /** The store's id of this report; null until stored. It takes no part in equality. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getReportTemplateName() {
        return reportTemplateName;
    }

    public void setReportTemplateName(String reportTemplateName) {
        this.reportTemplateName = reportTemplateName;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public String getTablespaceId() {
        return tablespaceId;
    }

    public void setTablespaceId(String tablespaceId) {
        this.tablespaceId = tablespaceId;
    }

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }

    public void setDataSourceConnectionName(String dataSourceConnectionName) {
        this.dataSourceConnectionName = dataSourceConnectionName;
    }

    /** Whether the report runs the query embedded in its template; true until set. */
    public boolean isUseEmbeddedQuery() {
        return useEmbeddedQuery;
    }

    public void setUseEmbeddedQuery(boolean useEmbeddedQuery) {
        this.useEmbeddedQuery = useEmbeddedQuery;
    }

    /** The parameters; an empty map when none are set. */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /** Sets the parameters; null clears them. */
    public void setParameters(Map<String, String> parameters) {
        // A non-null map is kept as given, not copied, so the caller's later changes show through.
        this.parameters = parameters == null ? new HashMap<>() : parameters;
    }

    /** The inputs; an empty set when none are set. */
    public Set<DataflowReportInputDefinition> getReportInputs() {
        return reportInputs;
    }

    /** Sets the inputs; null clears them. */
    public void setReportInputs(Set<DataflowReportInputDefinition> reportInputs) {
        // The given set is kept as it is; renaming an input after it has been added means the set
        // can no longer find that input.
        this.reportInputs = reportInputs == null ? new HashSet<>() : reportInputs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowReportDefinition other = (DataflowReportDefinition) o;
        // The primitive flag is tested first as the cheapest check; every field but the store id
        // takes part, with the parameters and inputs compared by content.
        return useEmbeddedQuery == other.useEmbeddedQuery && Objects.equals(reportId, other.reportId)
                && Objects.equals(label, other.label) && Objects.equals(reportTemplateName, other.reportTemplateName)
                && Objects.equals(outputFormat, other.outputFormat)
                && Objects.equals(tablespaceId, other.tablespaceId)
                && Objects.equals(dataSourceConnectionName, other.dataSourceConnectionName)
                && Objects.equals(parameters, other.parameters) && Objects.equals(reportInputs, other.reportInputs);
    }

    /** Hashes on the id alone, so a report keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        // reportId is also compared in equals, so equal reports hash alike; reports with the same
        // reportId but different content share a hash and stay unequal.
        return Objects.hashCode(reportId);
    }
}
