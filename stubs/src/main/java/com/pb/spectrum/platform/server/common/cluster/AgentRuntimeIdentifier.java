// Stand-in for the platform's AgentRuntimeIdentifier: identifies one node of the cluster.
package com.pb.spectrum.platform.server.common.cluster;

import java.io.Serializable;
import java.util.Objects;

public class AgentRuntimeIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String agentRuntimeId;

    public AgentRuntimeIdentifier(String agentRuntimeId) {
        this.agentRuntimeId = agentRuntimeId;
    }

    public String getAgentRuntimeId() {
        return agentRuntimeId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AgentRuntimeIdentifier && Objects.equals(agentRuntimeId, ((AgentRuntimeIdentifier) o).agentRuntimeId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(agentRuntimeId);
    }

    @Override
    public String toString() {
        return agentRuntimeId;
    }
}
