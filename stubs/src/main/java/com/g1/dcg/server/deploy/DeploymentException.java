// Stand-in for the platform's DeploymentException: a file from the import folder could not be
// imported or withdrawn.
package com.g1.dcg.server.deploy;

public class DeploymentException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeploymentException(String message) {
        super(message);
    }

    public DeploymentException(Throwable cause) {
        super(cause);
    }

    public DeploymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
