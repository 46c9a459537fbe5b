/*
 * Checks the reports attached to a dataflow version and collects an error for each problem instead
 * of stopping at the first. Each report must name a report template that the report configuration
 * manager can find. Only templates of the Imported type are checked further. A report using an
 * embedded query needs a template that has one, plus a data source connection name the JDBC
 * provider can resolve. Any other report needs at least one input, each connected to a stage. Both
 * managers are set through setters and must be set before validate runs.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.reporting.ReportType;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.JdbcDataSourceConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;

import java.text.MessageFormat;
import java.util.Set;

public class ReportValidationRule implements ValidationRule {

    /**
     * Filled with the report input's name.
     */
    private static final MessageFormat NOT_CONNECTED_MESSAGE_FORMAT = new MessageFormat("Report input [{0}] is not connected to a stage for configuration. This needs to be " +
            "connected when an embedded query is not used.");

	private static final MessageFormat UNABLE_TO_FIND_REPORT_TEMPLATE_MESSAGE_FORMAT = new MessageFormat(
	        "Unable to find report template: {0}");

	private static final String NO_REPORT_INPUTS_MESSAGE = "No report inputs provided. There should be at least one input.";

    private static final String NULL_DATASOURCE_CONNECTION_NAME_MESSAGE = "Data source connection name cannot be null.";

    private static final String NO_EMBEDDED_QUERY_PROVIDED_MESSAGE = "Report is configured to use embedded query, but" +
            " there is not one in the report template.";

    private static final String TEMPLATE_NAME_CANNOT_BE_NULL = "Report template name cannot be null";

	/**
	 * Used for every report that has a template name; if unset, validate fails with a
	 * NullPointerException.
	 */
	private ReportConfigurationManager reportConfigurationManager;
    /**
     * Only consulted for Imported reports that use an embedded query.
     */
    private JdbcDataSourceConfigurationProvider dataSourceConfigurationProvider;

	public ReportValidationRule()
    {
	};

	public void setReportConfigurationManager(ReportConfigurationManager reportConfigurationManager) {
		
		this.reportConfigurationManager = reportConfigurationManager;
	}

    public void setDataSourceConfigurationProvider(JdbcDataSourceConfigurationProvider dataSourceConfigurationProvider) {
        this.dataSourceConfigurationProvider = dataSourceConfigurationProvider;
    }

    @Override
	public ValidationResults validate(Object obj) {

		// Checked only with assertions enabled; another type otherwise fails at the cast.
		assert (obj instanceof DataflowVersionDefinition);

		ValidationResults results = new ValidationResults();
		DataflowVersionDefinition dataflow = (DataflowVersionDefinition) obj;

		for (DataflowReportDefinition report : dataflow.getReports()) {
			String reportTemplateName = report.getReportTemplateName();

            // A report without a template name is reported under an empty label, and its remaining
            // checks are skipped.
            if (reportTemplateName == null) {
                results.addError(ValidationErrorType.Report, "", TEMPLATE_NAME_CANNOT_BE_NULL);
                continue;
            }

            ReportTemplateConfiguration reportTemplate = reportConfigurationManager.getReportTemplate(reportTemplateName);
			if (reportTemplate == null) {
				results.addError(ValidationErrorType.Report, report.getLabel(),
				        UNABLE_TO_FIND_REPORT_TEMPLATE_MESSAGE_FORMAT.format(new Object[] { reportTemplateName }));
				// Without a template its type cannot be read, so the report is skipped after the
				// error.
				continue;
			}
			
			ReportType reportType = reportTemplate.getType();
			boolean isImportedReport = (reportType == ReportType.Imported);  //only imported reports need this validation
			
			if (isImportedReport) {
				ReportTemplateConfiguration reportTemplateConfiguration = reportConfigurationManager.getReportTemplate(reportTemplateName);
				if (reportTemplateConfiguration== null) {
					// The template is fetched a second time; if this lookup returns null, the
					// whole validation ends with this exception instead of an error entry.
					throw new IllegalArgumentException("reportTemplateConfiguration not deployed: " + reportTemplateName);
				}

                if (report.isUseEmbeddedQuery()) {
                    if (!reportTemplateConfiguration.isHasEmbeddedQuery()) {
                        results.addError(ValidationErrorType.Report, reportTemplateName, NO_EMBEDDED_QUERY_PROVIDED_MESSAGE);
                    }

                    String dataSourceConnectionName = report.getDataSourceConnectionName();
                    // Without a name there is no connection to look up, so this report's remaining
                    // checks are skipped; an embedded-query error added above is kept.
                    if (dataSourceConnectionName == null) {
                        results.addError(ValidationErrorType.Report, report.getLabel(), NULL_DATASOURCE_CONNECTION_NAME_MESSAGE);
                        continue;
                    }

                    try {
                        // Only the lookup's exception matters, since the returned connection is
                        // not used. A failure is recorded as an Exception error labelled with the
                        // exception's class name.
                        dataSourceConfigurationProvider.getConnectionByName(dataSourceConnectionName);
                    } catch (DataSourceConfigurationException e) {
                        results.addError(ValidationErrorType.Exception, e.getClass().getName(), e.getMessage());
                    }
                    // Embedded-query reports are configured in the template, so the input checks
                    // below do not apply to them.
                    continue;
                }

				Set<DataflowReportInputDefinition> reportInputs = report.getReportInputs();
				// A null set and an empty set are reported the same way.
				if (reportInputs == null || reportInputs.size() == 0) {
					results.addError(ValidationErrorType.Report, report.getLabel(), NO_REPORT_INPUTS_MESSAGE);
					continue;
				}

				for(DataflowReportInputDefinition reportInput : reportInputs){
					// If the report is of type embedded query, there is no need to connect it, configuration is done in report template.
					DataflowStageDefinition stage = reportInput.getDataflowStageDefinition();
					// Each unconnected input adds its own error, so a report with two loose inputs
					// gets two errors.
					if( stage == null){
						results.addError(ValidationErrorType.Report, report.getLabel(), NOT_CONNECTED_MESSAGE_FORMAT.format(new Object[]{reportInput.getName()}));
					}
				}

			}
		}

		return results;
	}

}
