// Stand-in for the platform's Deployer: something the import folder scanner hands files to.
package com.g1.dcg.server.deploy;

import java.net.URL;

public interface Deployer {

    /** Whether this deployer takes the file at the URL. */
    boolean accepts(URL url);

    /** Imports the file at the URL. */
    void deploy(URL url) throws DeploymentException;

    /** Withdraws what was imported from the file at the URL. */
    void undeploy(URL url) throws DeploymentException;
}
