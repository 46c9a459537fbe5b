/*
 * Deploys Jasper report template files (".jrxml") by passing each accepted URL to the report
 * configuration manager, then archiving the file through an ImportSupport created with the
 * "reports" subdirectory name. A file is archived as a success only when registration and the
 * success archive both complete, and as a failure otherwise. The manager must be injected before
 * deploy is called. Undeploy and undeployAll do nothing.
 */
package com.pb.spectrum.platform.server.config.core.deploy.report;

import com.g1.dcg.server.deploy.AbstractDeployer;
import com.g1.dcg.server.deploy.Deployer;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.ImportSupport;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JasperReportTemplateDeployer extends AbstractDeployer {
    private static final String REPORT_TEMPLATE_EXTENSION= "jrxml";
    private static final String REPORT_TEMPLATE_SUBDIR = "reports";
    /**
     * Logs under the Deployer interface's name so that import results reach the shared deployer
     * log.
     */
    private static Log deployerLog = LogFactory.getLog(Deployer.class);
    private static final Log log = LogFactory.getLog(JasperReportTemplateDeployer.class);
    private ReportConfigurationManager reportConfigurationManager;

    private String acceptedExtension;

    private ImportSupport importSupport;

    public JasperReportTemplateDeployer() {
        this.setAcceptedExtension(REPORT_TEMPLATE_EXTENSION);
        importSupport = new ImportSupport(REPORT_TEMPLATE_SUBDIR);
    }

    public void setReportConfigurationManager(ReportConfigurationManager reportConfigurationManager) {
        this.reportConfigurationManager = reportConfigurationManager;
    }

    /**
     * Private and called only from the constructor, so the accepted extension is fixed at "jrxml".
     */
    private void setAcceptedExtension(String acceptedExtension) {
        this.acceptedExtension = acceptedExtension;
    }

    @Override
    protected void undeployAll() throws DeploymentException {
    }

    @Override
    public boolean accepts(URL url) {
        // Case-sensitive suffix match on the URL's file part: "/in/r.jrxml" is accepted, while
        // "/in/r.JRXML" is not.
        return url.getFile().endsWith("." + acceptedExtension);
    }

    @SystemMethod
    @Override
    public void deploy(URL deployment) throws DeploymentException {
        File importFile = new File (deployment.getFile ());
        try {
            if (log.isDebugEnabled()) {
                log.debug("Importing report template from " + deployment.getFile());
            }
            reportConfigurationManager.deployReportTemplate(deployment);
            if (log.isDebugEnabled()) {
                log.debug("Imported report template from " + deployment.getFile());
            }
            importSupport.archiveSuccess (importFile);
            deployerLog.info("Imported:  " + importFile.getName());
        } catch (Exception e) {
            importSupport.archiveFailure (importFile);
            throw new DeploymentException (e);
        }
    }

    @Override
    public void undeploy(URL deployment) throws DeploymentException {
        //TODO undeploy Jasper report template
    }
}
