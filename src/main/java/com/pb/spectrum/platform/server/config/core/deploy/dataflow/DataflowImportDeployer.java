/*
 * Deploys dataflow files: it reads the file at the given URL, unmarshals it with module.dir bound
 * to the modules directory, and passes the result to the controller. A file that is missing is
 * logged and skipped instead of failing. The controller and unmarshaller must be set before deploy
 * is called. Undeploy and undeployAll do nothing.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import com.g1.dcg.server.deploy.AbstractDeployer;
import com.g1.dcg.server.deploy.Deployer;
import com.g1.dcg.server.deploy.DeploymentException;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowUnmarshallerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deployer that imports dataflow files.
 */
public class DataflowImportDeployer extends AbstractDeployer
{
    /**
     * Logs under the Deployer category, so import messages appear next to other deployer output.
     */
    private static Log deployerLog = LogFactory.getLog(Deployer.class);
    private static final Log log = LogFactory.getLog(DataflowImportDeployer.class);

    /**
     * Default suffix; with it, "flows/a.df" is accepted and "flows/a.dfx" is not.
     */
    private static final String DATAFLOW_EXTENSION = "df";
    
    private DataflowImportController controller;
    private DataflowUnmarshallerAdapter dataflowUnmarshaller;
    private String acceptedExtension;
    
    public DataflowImportDeployer()
    {
        this.setAcceptedExtension(DATAFLOW_EXTENSION);
    }

    public void setDataflowImportController(DataflowImportController controller)
    {
        this.controller = controller;
    }
    
    public void setDataflowUnmarshallerAdapter(DataflowUnmarshallerAdapter unmarshaller) 
    {
        dataflowUnmarshaller = unmarshaller;
    }

    public void setAcceptedExtension(String ext)
    {
        acceptedExtension = ext;
    }

    public boolean accepts(URL url)
    {
        // URL.getFile includes any query string, so the suffix must come at the very end of path
        // plus query.
        return url.getFile().endsWith("." + acceptedExtension);
    }

    @SystemMethod
    public void deploy(URL url) throws DeploymentException
    {
        deployerLog.info("Importing: " + new File(url.getFile()).getName());
        try
        {
            ImportedDataflow importedDF = this.getImportedDataflow(url);
            // A null result means the file was absent, and the controller is not called.
            if (importedDF != null) {
                controller.importDataflow(url, importedDF);
            }
        }
        catch (Exception e) {
            // Any failure, from unmarshalling or from the controller, is wrapped in
            // DeploymentException.
            throw new DeploymentException(e);
        }
    }

    public void undeploy(URL url) throws DeploymentException
    {
    }

    protected void undeployAll() throws DeploymentException
    {
    }

    private ImportedDataflow getImportedDataflow(URL url) throws Exception 
    {
        FileInputStream input = null;
        ImportedDataflow df = null;
        try
        {
            File dfFile = new File(url.getFile());
            if (dfFile.exists())
            {
                final Map<String, String> vars = new HashMap<String, String>();
                vars.put("module.dir", CommonSystemUtils.MODULES_DIR);
                input = new FileInputStream(dfFile);
                df = dataflowUnmarshaller.unmarshal(input, vars);            
            }
            else
            {
                // The missing file is only warned about; deploy returns normally.
                log.warn(dfFile + " not found.  May have already been imported.");
            }
            
            return df;
        }
        finally {
            // Closes the stream even when unmarshal throws.
            if (input != null)
            {
                input.close();
            }
        }
    }
}
