/*
 * Turns the report template definitions carried by a configuration archive deployment into
 * registered report template configurations. For each definition, install has the factory build a
 * specification, has the report engine create a template from it, and copies the template's name
 * back into the definition as its id. It then converts the template and specification into a
 * configuration and registers that with the manager. All four collaborators are setter-injected
 * and must be set before install. A ReportException for one definition is logged and the loop
 * moves on, so install does not fail on it, and uninstall does nothing.
 */
package com.pb.spectrum.platform.server.config.core.deploy.report;

import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecificationFactory;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportEngine;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;
import com.pb.spectrum.platform.server.config.core.report.impl.ReportTemplateConverter;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportTemplateConfigurationInstaller implements Installer {
    private static final Logger logger = LoggerFactory.getLogger(ReportTemplateConfigurationInstaller.class);
    private ReportConfigurationManager reportConfigurationManager;
    private ReportTemplateSpecificationFactory reportTemplateSpecificationFactory;
    private ReportTemplateConverter reportTemplateConverter;
    private ReportEngine reportEngine;

    public void setReportConfigurationManager(ReportConfigurationManager reportConfigurationManager) {
        this.reportConfigurationManager = reportConfigurationManager;
    }

    public void setReportTemplateSpecificationFactory(ReportTemplateSpecificationFactory reportTemplateSpecificationFactory) {
        this.reportTemplateSpecificationFactory = reportTemplateSpecificationFactory;
    }

    public void setReportTemplateConverter(ReportTemplateConverter reportTemplateConverter) {
        this.reportTemplateConverter = reportTemplateConverter;
    }

    public void setReportEngine(ReportEngine reportEngine) {
        this.reportEngine = reportEngine;
    }

    @Override
    public boolean accepts(Object deployment) {
        // install casts without its own runtime check outside assertions, so only configuration
        // archive deployments may reach it.
        return deployment instanceof ConfigurationCarDeployment;
    }

    @Override
    public void install(Object deployment){
        assert deployment instanceof ConfigurationCarDeployment;
        ConfigurationCarDeployment configurationCarDeployment = (ConfigurationCarDeployment)deployment;
        Collection<ReportTemplateDefinition> reportTemplateDefinitions = configurationCarDeployment.getReportTemplateDefinitions();
        // A null collection is treated like an empty one, and nothing is installed.
        if (reportTemplateDefinitions != null) {
        	reportTemplateDefinitions.forEach( reportTemplateDefinition -> {
        			try {
        				ReportTemplateSpecification reportTemplateSpecification = reportTemplateSpecificationFactory.create(reportTemplateDefinition);
        				ReportTemplate reportTemplate = reportEngine.createTemplate(reportTemplateSpecification);
        				// The definition object is changed in place, so after install it carries
        				// the name the engine gave the template.
        				reportTemplateDefinition.setId(reportTemplate.getName());
        				ReportTemplateConfiguration reportTemplateConfiguration = reportTemplateConverter.translate(reportTemplate, reportTemplateSpecification);
        				reportConfigurationManager.registerTemplate(reportTemplateConfiguration);
        			} catch (ReportException e) {
        				logger.error("Exception while installing report", e);
        			}
        	});
        }
    }
    
    @Override
    public void uninstall(Object deployment) {

    }
}
