package com.pb.spectrum.platform.server.config.core.report;

import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;
import com.pb.spectrum.platform.server.config.api.report.ReportConfigurationException;
import com.pb.spectrum.platform.server.config.api.report.ReportConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.report.ReportDataSchemaProvider;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfigurationProvider;

import java.net.URL;

/**
 * Combines report configuration, template and data schema access with the write operations on
 * them.
 */
public interface ReportConfigurationManager extends ReportConfigurationProvider, ReportTemplateConfigurationProvider, ReportDataSchemaProvider {

    /**
     * ACL type name under which access to the system report configuration is checked.
     */
    String REPORT_CONFIG_ACL_TYPE = "Platform.System Report Configuration";

    /**
     * Replaces the system-wide report configuration.
     */
    void setSystemReportConfiguration(ReportConfiguration config);

    /**
     * Deploys the report template found at the given location
     * 
     * @param reportLocation
     */
    void deployReportTemplate(URL reportLocation) throws ReportConfigurationException;

    /**
     * Adds a report template
     * 
     * @param definition Report template definition
     * @throws ReportConfigurationException
     */
    void addReportTemplate(ReportTemplateDefinition definition) throws ReportConfigurationException;

    /**
     * Removes report template
     *
     * @param templateName The name of the report to remove
     * @throws ReportConfigurationException
     */
    void removeReportTemplate(String templateName) throws ReportConfigurationException;

}
