// Stand-in for the platform's AbstractDeployer: the base of the deployers that take files from the
// import folder.
package com.g1.dcg.server.deploy;

public abstract class AbstractDeployer implements Deployer {

    /** Withdraws everything this deployer has imported. */
    protected abstract void undeployAll() throws DeploymentException;
}
