// Stand-in for the platform's RemoteServerEntry: this server's working record of one server it knows
// of, and the way to its services: each instance exports its provider interfaces over RMI on its JMX
// registry port, under the interface's simple name.
package com.pb.spectrum.platform.server.common.remote;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class RemoteServerEntry {

    private final RemoteServer server;

    public RemoteServerEntry(RemoteServer server) {
        this.server = server;
    }

    public RemoteServer getRemoteServer() {
        return server;
    }

    /** A proxy to the service of that interface on the remote server. */
    public <T> T createService(Class<T> serviceInterface) {
        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        proxy.setServiceUrl("rmi://" + server.getHost() + ":" + server.getPort() + "/" + serviceInterface.getSimpleName());
        proxy.setServiceInterface(serviceInterface);
        proxy.setLookupStubOnStartup(false);
        proxy.setRefreshStubOnConnectFailure(true);
        proxy.afterPropertiesSet();
        return serviceInterface.cast(proxy.getObject());
    }

    @Override
    public String toString() {
        return "entry of " + server.getName();
    }
}
