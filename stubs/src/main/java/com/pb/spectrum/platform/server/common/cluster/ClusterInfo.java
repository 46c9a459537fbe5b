// Stand-in for the platform's ClusterInfo: where the parts of the server are reached. This server is
// one node, not clustered: every address is the local host name, and the ports come from the settings
// config.runtime.port (default 8080), config.jmx.port (the configuration server, default 9875) and
// config.transaction.port (default the runtime port).
package com.pb.spectrum.platform.server.common.cluster;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ClusterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String host = localHostName();
    private final int runtimePort = Integer.getInteger("config.runtime.port", 8080);
    private final int configurationPort = Integer.getInteger("config.jmx.port", 9875);
    private final int transactionPort = Integer.getInteger("config.transaction.port", runtimePort);

    /** @return the name of this host; "localhost" if it has none */
    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public String getRuntimeAddress() {
        return host;
    }

    public int getRuntimePort() {
        return runtimePort;
    }

    public String getConfigurationAddress() {
        return host;
    }

    public int getConfigurationPort() {
        return configurationPort;
    }

    public String getTransactionAddress() {
        return host;
    }

    public int getTransactionPort() {
        return transactionPort;
    }

    public boolean isClusterEnabled() {
        return false;
    }

    /** The nodes a new node would join through; none, as there is no cluster. */
    public List<String> getClusterSeeds() {
        return new ArrayList<>();
    }

    /** The address this node is reached at by other nodes. */
    public String getClusterAddress() {
        return host;
    }
}
