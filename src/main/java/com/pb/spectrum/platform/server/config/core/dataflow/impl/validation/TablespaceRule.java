package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.reporting.ReportType;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This rule is used to verify that all stages writing to a tablespace are tied to some reports and that all reports are
 * tied to stages.
 */
public class TablespaceRule implements ValidationRule
{
    /**
     * Must be set before validate runs when any report names a template, since addReports calls it
     * without a null check.
     */
    private ReportConfigurationManager reportConfigurationManager;

    public TablespaceRule()
    {
    }

    public void setReportConfigurationManager(ReportConfigurationManager reportConfigurationManager)
    {
        this.reportConfigurationManager = reportConfigurationManager;
    }

    /**
     * @see ValidationRule#validate(Object) 
     */
    @Override
    public ValidationResults validate(Object object)
    {
        // With assertions off a wrong type fails at the cast below with a ClassCastException
        // instead.
        assert object instanceof DataflowVersionDefinition;
        ValidationResults results = new ValidationResults();
        DataflowVersionDefinition dataflowVersionDefinition = (DataflowVersionDefinition)object;

        // Create a map of tablespace id's that are used by stages and used by reports
        Map<String, TablespaceMapping> tablespaceMappings = new HashMap<String, TablespaceMapping>();

        // Stages are mapped before reports so each mapping already holds its writers when
        // validated; the order of the two calls does not change which errors are raised.
        addStages(dataflowVersionDefinition.getStages(), tablespaceMappings);

        addReports(dataflowVersionDefinition.getReports(), tablespaceMappings, results);

        // Only tablespace ids named by some stage or report get a mapping, so a blank or null id
        // is never checked here.
        for (TablespaceMapping tablespaceMapping : tablespaceMappings.values())
        {
            validate(tablespaceMapping, results);
        }

        return results;
    }

    private void validate(TablespaceMapping tablespaceMapping, ValidationResults results)
    {
        // Make sure the files being used by reports have a stage to push data into them.  Otherwise they will be empty.
        if (tablespaceMapping.getStages().size() == 0 && tablespaceMapping.getReports().size() > 0)
        {
            // Only the first report is named, so a tablespace read by three reports and written by
            // none yields one error, not three.
            String label = ((DataflowReportDefinition)tablespaceMapping.getReports().get(0)).getLabel();
            results.addError(ValidationErrorType.Stage,
                             label,
                             "Report [" + label + "] has no stages writing to it.");
        }

        // Can't have multiple stages writing to the same files.
        if (tablespaceMapping.getStages().size() > 1)
        {
            // One error per tablespace however many stages share it, with an empty label so it is
            // not tied to any one stage.
            results.addError(ValidationErrorType.Stage, "", "Multiple stages writing to the same tablespace");
        }

        // Make sure any stages writing to files are being used by reports
        if (tablespaceMapping.getReports().size() == 0 && tablespaceMapping.getStages().size() > 0)
        {
            // Reached only when no report uses the tablespace, so it cannot fire together with the
            // first check for the same mapping.
            String label = ((DataflowStageDefinition)tablespaceMapping.getStages().get(0)).getLabel();
            results.addError(ValidationErrorType.Stage,
                             label,
                             "Stage [" + label + "] is writing to tablespace connected to no reports");
        }
    }

    private void addStages(Set<DataflowStageDefinition> stages, Map<String, TablespaceMapping> tablespaceMappings)
    {
        // Walk the stages and figure out which files they write to.
        for (DataflowStageDefinition stage : stages)
        {
            String tablespaceId = stage.getTablespaceId();
            // Ids are trimmed so " ts1 " and "ts1" share one mapping; blank or null ids are
            // treated as no tablespace and the stage is skipped.
            tablespaceId = (tablespaceId != null && tablespaceId.trim().length() > 0) ? tablespaceId.trim() : null;
            if (tablespaceId != null)
            {
                TablespaceMapping tablespaceMapping = getMapping(tablespaceId, tablespaceMappings);
                tablespaceMapping.addStage(stage);
            }
        }
    }

    private void addReports(Set<DataflowReportDefinition> reports, Map<String, TablespaceMapping> tablespaceMappings, ValidationResults results)
    {
        // Walk the reports and figure out which files are being used.
        for (DataflowReportDefinition report : reports)
        {
            String tablespaceId = report.getTablespaceId();
            // Trimmed the same way as stage ids, so a stage and a report match even if one has
            // surrounding spaces.
            tablespaceId = (tablespaceId != null && tablespaceId.trim().length() > 0) ? tablespaceId.trim() : null;

            // Check to make sure we have a report template
            String reportTemplateName = report.getReportTemplateName();
            // A report with no template name gets no template check but is still mapped below if
            // it has a tablespace.
            if (reportTemplateName != null)
            {
                // The template is looked up by name each time, so two reports naming one template
                // look it up twice.
                ReportTemplateConfiguration reportTemplateConfiguration
                    = reportConfigurationManager.getReportTemplate(report.getReportTemplateName());

                // Verify that we have it.  If we don't, add an error.
                if (reportTemplateConfiguration == null)
                {
                    results.addError(ValidationErrorType.Report,
                                     report.getLabel(),
                                     "Unable to find report template: " + report.getReportTemplateName());
                }
                // A deployed report still needs something feeding its tablespace
                else if (tablespaceId == null && reportTemplateConfiguration.getType() == ReportType.Deployed)
                {
                    // Only deployed templates need a tablespace; other template types may leave it
                    // blank without error.
                    results.addError(ValidationErrorType.Report,
                                     report.getLabel(),
                                     "Report " + report.getLabel() + " has no stage(s) selected.");
                }
            }

            // Save away the files being used
            if (tablespaceId != null)
            {
                // Reports are mapped even when their template is missing, so one report can raise
                // both a template error and a tablespace error.
                TablespaceMapping tablespaceMapping = getMapping(tablespaceId, tablespaceMappings);
                tablespaceMapping.addReport(report);
            }
        }
    }

    /**
     * Creates and stores an empty mapping on first use, so callers can always add to the returned
     * value.
     */
    private TablespaceMapping getMapping(String id, Map<String, TablespaceMapping> tablespaceMappings)
    {
        TablespaceMapping tablespaceMapping = tablespaceMappings.get(id);
        if (tablespaceMapping == null)
        {
            tablespaceMapping = new TablespaceMapping();
            tablespaceMappings.put(id, tablespaceMapping);
        }
        return tablespaceMapping;
    }

    /**
     * Holds every stage and report keyed to one trimmed tablespace id; validate reads the list
     * sizes to decide errors.
     */
    private static class TablespaceMapping
    {
        // List of all stages writing to this tablespace and the reports using this tablespace
        private List<DataflowStageDefinition> stages = new ArrayList<DataflowStageDefinition>();
        private List<DataflowReportDefinition> reports = new ArrayList<DataflowReportDefinition>();

        public void addStage(DataflowStageDefinition stage)
        {
            stages.add(stage);
        }

        public void addReport(DataflowReportDefinition report)
        {
            reports.add(report);
        }

        /**
         * Raw List is returned, which is why the callers cast elements back to their definition
         * types.
         */
        public List getStages()
        {
            return stages;
        }

        public List getReports()
        {
            return reports;
        }
    }
}
