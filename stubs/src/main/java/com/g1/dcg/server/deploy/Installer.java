// Stand-in for the platform's Installer: one step a deployment runs once its archive is loaded, such
// as registering what the archive brings with a configuration manager; uninstall undoes it.
package com.g1.dcg.server.deploy;

public interface Installer {

    /** Whether this installer has anything to do for the deployment. */
    boolean accepts(Object deployment);

    void install(Object deployment) throws DeploymentException;

    void uninstall(Object deployment);
}
