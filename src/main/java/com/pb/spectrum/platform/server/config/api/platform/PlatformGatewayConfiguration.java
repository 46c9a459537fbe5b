/*
 * Carries the host and port of the configuration, transaction and runtime gateways, plus a cluster
 * flag, as a serializable bean. The no-argument constructor leaves hosts null, ports 0 and the
 * flag false, so each value must be set before use. No setter checks its input.
 */
package com.pb.spectrum.platform.server.config.api.platform;

import java.io.Serializable;

/**
 * Where clients reach the platform: the host and port of its configuration, transaction and runtime
 * gateways, and whether it runs as a cluster.
 */
public class PlatformGatewayConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String configurationHost;
    /**
     * Ports are plain ints with no range check here, so 0 or a negative value is kept as given.
     */
    private int configurationPort;
    private String transactionHost;
    private int transactionPort;
    private String runtimeHost;
    private int runtimePort;
    /**
     * False unless set, so a configuration built only from hosts and ports reads as non-clustered.
     */
    private boolean clusterEnabled;

    /**
     * Needed for bean-style construction; no constructor takes the values directly.
     */
    public PlatformGatewayConfiguration() {
    }

    public String getConfigurationHost() {
        return configurationHost;
    }

    public void setConfigurationHost(String configurationHost) {
        this.configurationHost = configurationHost;
    }

    public int getConfigurationPort() {
        return configurationPort;
    }

    public void setConfigurationPort(int configurationPort) {
        this.configurationPort = configurationPort;
    }

    public String getTransactionHost() {
        return transactionHost;
    }

    public void setTransactionHost(String transactionHost) {
        this.transactionHost = transactionHost;
    }

    public int getTransactionPort() {
        return transactionPort;
    }

    public void setTransactionPort(int transactionPort) {
        this.transactionPort = transactionPort;
    }

    public String getRuntimeHost() {
        return runtimeHost;
    }

    public void setRuntimeHost(String runtimeHost) {
        this.runtimeHost = runtimeHost;
    }

    public int getRuntimePort() {
        return runtimePort;
    }

    public void setRuntimePort(int runtimePort) {
        this.runtimePort = runtimePort;
    }

    public boolean isClusterEnabled() {
        return clusterEnabled;
    }

    public void setClusterEnabled(boolean clusterEnabled) {
        this.clusterEnabled = clusterEnabled;
    }
}
