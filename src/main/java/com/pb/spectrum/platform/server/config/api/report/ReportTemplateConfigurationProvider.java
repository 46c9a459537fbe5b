package com.pb.spectrum.platform.server.config.api.report;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

import java.util.Collection;

/**
 * Access to the registered report templates, by template name or as a whole, and their
 * registration per server.
 */
public interface ReportTemplateConfigurationProvider {

    /**
     * @return the template, or null when none has that name
     */
    ReportTemplateConfiguration getReportTemplate(String name);

    /**
     * @return the templates registered on any server; an empty collection when there are none
     */
    Collection<ReportTemplateConfiguration> listReportTemplates();

    /**
     * Registers a template on the local server.
     */
    void registerTemplate(ReportTemplateConfiguration reportTemplateConfiguration);

    /**
     * Registers a template as one the given server offers.
     */
    void registerTemplate(ReportTemplateConfiguration reportTemplateConfiguration, ServerDefinition server);

    /**
     * Removes the template of that name from the given server.
     */
    void unregisterTemplate(String templateName, ServerDefinition server);
}
