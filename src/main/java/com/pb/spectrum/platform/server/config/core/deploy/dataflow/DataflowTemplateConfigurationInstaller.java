/*
 * Registers the dataflow templates carried by a configuration CAR deployment. For each template
 * specification it sets a variable map that binds module.dir to the deployment's module path,
 * wraps the specification in a DataflowTemplateConfiguration and registers that with the
 * configuration manager. Uninstall does nothing.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateConfiguration;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateSpecification;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DataflowTemplateConfigurationInstaller implements Installer
{
    /**
     * The same variable name the dataflow import deployer binds, here set to the deployment's own
     * module path.
     */
    private static final String MODULE_PATH_PROPERTY = "module.dir";
    
    private DataflowConfigurationManager dataflowConfigurationManager;

    public void setDataflowConfigurationManager(DataflowConfigurationManager dataflowConfigurationManager)
    {
        this.dataflowConfigurationManager = dataflowConfigurationManager;
    }
    
    public boolean accepts(Object o)
    {
        return o instanceof ConfigurationCarDeployment;
    }
    
    @Override
    @SystemMethod
    public void install(Object o) throws DeploymentException
    {
        // Checked only when assertions are enabled; otherwise a wrong type fails at the cast, so
        // accepts should be called first.
        assert o instanceof ConfigurationCarDeployment;
        
        ConfigurationCarDeployment deployment = (ConfigurationCarDeployment) o;

        Collection<DataflowTemplateSpecification> templateSpecs = deployment.getDataflowTemplateSpecifications();
        if (templateSpecs != null) 
        {
            // One map instance is shared by every specification in this deployment.
            Map<String, String> vars = new HashMap<String, String>();
            vars.put(MODULE_PATH_PROPERTY, deployment.getModuleInfo().getModulePath());

            for (DataflowTemplateSpecification spec : templateSpecs) {
                try {
                    spec.setVariableReplacements(vars);
                    DataflowTemplateConfiguration dataflowTemplateConfiguration = new DataflowTemplateConfiguration(spec);
                    this.dataflowConfigurationManager.register(dataflowTemplateConfiguration);
                }
                catch (DataflowConfigurationException e) {
                    // The first failure stops the loop, and templates registered earlier in it
                    // stay registered.
                    throw new DeploymentException(e);
                }
            }
        }
    }

    @Override
    public void uninstall(Object o)
    {
        
    }
}
