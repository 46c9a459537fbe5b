/*
 * Registers each deployed web application that declares an applicationName context init parameter
 * with the application configuration provider, and removes that registration on undeploy. Once
 * start has added this object as a listener on the WAR deployer, deploy and undeploy are called
 * with each web application. Both read the same init parameter, so the name used to unregister
 * matches the one registered. Both setters must be called before start, because start and the
 * callbacks use the injected collaborators.
 */
package com.pb.spectrum.platform.server.config.core.deploy.web;

import com.g1.dcg.server.deploy.DeploymentException;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.servlet.WebAppDeployer;
import com.pb.spectrum.platform.server.common.servlet.jetty.WARDeployer;
import com.pb.spectrum.platform.server.common.servlet.jetty.WebApplication;
import com.pb.spectrum.platform.server.config.api.application.ApplicationConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.application.ApplicationDescriptor;
import com.pb.spectrum.platform.server.config.api.application.ApplicationType;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to deployments of WebApplications and registers their
 * application names stored in the web.xml
 *
 */
public class WarWebApplicationInstaller implements WebAppDeployer {
    private static final Logger logger = LoggerFactory.getLogger(WarWebApplicationInstaller.class);
    /**
     * Name of the servlet context init parameter read on both deploy and undeploy; its value is
     * the key under which the application is registered.
     */
    private static final String APPLICATION_NAME = "applicationName";

    private ApplicationConfigurationProvider applicationConfigurationProvider;

    private WARDeployer warDeployer;

    public void setApplicationConfigurationProvider(ApplicationConfigurationProvider applicationConfigurationProvider) {
        this.applicationConfigurationProvider = applicationConfigurationProvider;
    }

    public void setWarDeployer(WARDeployer warDeployer) {
        this.warDeployer = warDeployer;
    }

    public void start() {
        warDeployer.registerListener(this);
    }

    public void stop() {
        warDeployer.unregisterListener(this);
    }

    @SystemMethod
    @Override
    public void deploy(WebApplication webApplication)
            throws DeploymentException {
        try {
            ServletContext context = webApplication.getServletContext();

            String name = context.getInitParameter(APPLICATION_NAME);
            // Web applications without the parameter are skipped rather than failed, so they
            // deploy normally without being registered.
            if (name == null) {
                logger.debug("No applicationName init parameter");
                return;
            }

            // The context path becomes the registered URI, for example "/reports" for a WAR
            // mounted there; under the servlet API the root context gives an empty string.
            String uri = context.getContextPath();
            ApplicationDescriptor descriptor =
                    new ApplicationDescriptor(name, ApplicationType.WEB, uri);
            applicationConfigurationProvider.register(descriptor);

            logger.trace("Registered web application:  " + name);
        } catch (Exception e) {
            // Any failure, including one thrown by the provider, reaches the deployer wrapped in a
            // DeploymentException.
            throw new DeploymentException("Error registering web application", e);
        }
    }

    public void undeploy(WebApplication webApplication)
            throws DeploymentException {
        try {
            ServletContext context = webApplication.getServletContext();

            String name = context.getInitParameter(APPLICATION_NAME);
            // A missing parameter means deploy registered nothing, so there is nothing to remove.
            if (name != null) {
                applicationConfigurationProvider.unregister(name);
                logger.trace("Unregistered web application:  " + name);
            }
        } catch (Exception e) {
            throw new DeploymentException("Error unregistering web application", e);
        }
    }

}
