// Stand-in for the platform's web application deployer callback: told by the WAR deployer each time
// a web application has started and before it is taken down.
package com.pb.spectrum.platform.server.common.servlet;

import com.g1.dcg.server.deploy.DeploymentException;
import com.pb.spectrum.platform.server.common.servlet.jetty.WebApplication;

public interface WebAppDeployer {

    /** Called after the web application has started. */
    void deploy(WebApplication webApplication) throws DeploymentException;

    /** Called before the web application is stopped and removed. */
    void undeploy(WebApplication webApplication) throws DeploymentException;
}
