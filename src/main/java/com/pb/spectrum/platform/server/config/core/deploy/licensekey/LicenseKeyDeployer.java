/*
 * Deploys license key files by passing each accepted URL to the license configuration manager and
 * archiving the file through an ImportSupport created with the "license-keys" subdirectory name. A
 * file is archived as a success only after the manager call and the success archive both return,
 * and as a failure otherwise. The manager must be injected before deploy is called. Undeploying a
 * single key and undeployAll both do nothing.
 */
package com.pb.spectrum.platform.server.config.core.deploy.licensekey;

import com.g1.dcg.server.deploy.AbstractDeployer;
import com.g1.dcg.server.deploy.Deployer;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.ImportSupport;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.core.license.LicenseConfigurationManager;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseKeyDeployer extends AbstractDeployer {
    public static final String LICENSE_KEY_EXTENSION= "key";
    public static final String LICENSE_KEY_SUBDIR = "license-keys";
    /**
     * Logs under the Deployer interface's name, so the "Imported" line goes to the shared deployer
     * log and not to this class's own log.
     */
    private static Log deployerLog = LogFactory.getLog(Deployer.class);
    private static final Log log = LogFactory.getLog(LicenseKeyDeployer.class);
    private LicenseConfigurationManager licenseConfigManager;

    private String acceptedExtension;

    private ImportSupport importSupport;

    public LicenseKeyDeployer() {
        setAcceptedExtension(LICENSE_KEY_EXTENSION);
        importSupport = new ImportSupport(LICENSE_KEY_SUBDIR);
    }

    public void setLicenseConfigurationManager(LicenseConfigurationManager configManager) {
        this.licenseConfigManager = configManager;
    }
   
    public void setAcceptedExtension(String ext) {
        this.acceptedExtension = ext;
    }

    @Override
    protected void undeployAll() throws DeploymentException {
    }

    @Override
    public boolean accepts(URL url) {
        // A case-sensitive suffix check on the URL's file part: "/in/a.key" is accepted, while
        // "/in/a.KEY" and "/in/a.keys" are not.
        return url.getFile().endsWith("." + acceptedExtension);
    }

    @SystemMethod
    @Override
    public void deploy(URL deployment) throws DeploymentException {
        // The File is built from the URL's path text, which URL.getFile does not percent-decode.
        File importFile = new File (deployment.getFile ());
        try {
            if (log.isDebugEnabled()) {
                log.debug("Importing license key from " + deployment.getFile());
            }
            licenseConfigManager.deployLicenseKey(deployment);
            if (log.isDebugEnabled()) {
                log.debug("Imported license key from " + deployment.getFile());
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
        //TODO undeploy license keys
    }
    
}
