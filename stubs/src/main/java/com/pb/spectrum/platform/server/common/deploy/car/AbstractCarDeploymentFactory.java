// Stand-in for the platform's AbstractCarDeploymentFactory: the base of what the CarDeployer asks to
// make a deployment for each component archive; holds the HTTP client factory that deployments hand
// on to archive beans.
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.deploy.DeploymentException;
import com.pb.spectrum.platform.server.common.http.HttpClientFactory;

public abstract class AbstractCarDeploymentFactory {

    protected HttpClientFactory httpClientFactory;

    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    /** Makes the deployment of one archive; the CarDeployer then deploys it. */
    protected abstract CarDeployment createDeployment(CarInfo carInfo) throws DeploymentException;
}
