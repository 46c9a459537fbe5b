// Stand-in for the platform's ClusterManager: the nodes of the cluster. This server is one node, so
// it is the only member, identified as "<host>:<runtime port>" from ClusterInfo.
package com.pb.spectrum.platform.server.common.cluster;

import java.util.Collections;
import java.util.List;

public class ClusterManager {

    private final AgentRuntimeIdentifier node;

    public ClusterManager() {
        ClusterInfo info = new ClusterInfo();
        node = new AgentRuntimeIdentifier(info.getRuntimeAddress() + ":" + info.getRuntimePort());
    }

    /** @return the identifier of this node */
    public AgentRuntimeIdentifier getNodeIdentifier() {
        return node;
    }

    public List<AgentRuntimeIdentifier> listMembers() {
        return Collections.singletonList(node);
    }
}
