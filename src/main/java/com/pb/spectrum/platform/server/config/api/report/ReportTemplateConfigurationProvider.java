package com.pb.spectrum.platform.server.config.api.report;

/**
 * Read access to the registered report templates, by template name.
 */
public interface ReportTemplateConfigurationProvider {

    /**
     * @return the template, or null when none has that name
     */
    ReportTemplateConfiguration getReportTemplate(String name);
}
