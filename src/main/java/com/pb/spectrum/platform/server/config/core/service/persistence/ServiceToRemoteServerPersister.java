/*
 * Keeps a "remoteService" graph edge from a RemoteServer to a ServiceConfiguration in step with
 * the server id the service names. The setters supply the collaborators, and they must run before
 * initialize, persist or remove, because each of those uses them directly. initialize registers
 * the edge with the metadata graph for impact analysis. persist always clears the service's
 * existing edges first and then links it to the server looked up by id, if one exists. remove only
 * clears them.
 */
package com.pb.spectrum.platform.server.config.core.service.persistence;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;

@EntityMetadataPersister(entityClass = ServiceConfiguration.class)
public class ServiceToRemoteServerPersister implements MetadataPersister<ServiceConfiguration> {
    private static final String SERVICE_TO_REMOTE_SERVER_LABEL = "remoteService";

    private RemoteServerConfigurationManager remoteServerConfigurationManager;
    private RelationshipManager relationshipManager;
    private MetadataGraphManager metadataGraphManager;

    public void setRemoteServerConfigurationManager(RemoteServerConfigurationManager remoteServerConfigurationManager) {
        this.remoteServerConfigurationManager = remoteServerConfigurationManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setMetadataGraphManager(MetadataGraphManager metadataGraphManager) {
        this.metadataGraphManager = metadataGraphManager;
    }

    public void initialize() {
        // The same remote-server-to-service path is registered as both a tail and a head
        // transition, so impact analysis from a RemoteServer reaches every service that uses it.
        metadataGraphManager.registerTailImpactAnalysisTransition(
                Transitions.label("platform_RemoteServer").outgoing(SERVICE_TO_REMOTE_SERVER_LABEL).
                        label("platform_ServiceConfiguration"), Inclusion.Include);

        metadataGraphManager.registerHeadImpactAnalysisTransition(
                Transitions.label("platform_RemoteServer").outgoing(SERVICE_TO_REMOTE_SERVER_LABEL).
                        label("platform_ServiceConfiguration"), Inclusion.Include);

    }

    @Override
    public void persist(ServiceConfiguration service) {
        // Clearing first means a changed or cleared server id leaves no stale edge; Direction.BOTH
        // drops "remoteService" edges at either end of the service.
        unrelateServiceAndServer(service);
        RemoteServer server = remoteServerConfigurationManager.getRemoteServerById(service.getServerId());
        // An id with no matching server leaves the service with no edge at all, since the old
        // edges were already removed.
        if (server != null) {
            relationshipManager.relate(server, SERVICE_TO_REMOTE_SERVER_LABEL, service);
        }
    }

    @Override
    public void remove(ServiceConfiguration service) {
        unrelateServiceAndServer(service);
    }

    private void unrelateServiceAndServer(ServiceConfiguration service) {
        // A null service is skipped, so persist(null) gets past this call and only fails at
        // service.getServerId().
        if (service != null) {
            relationshipManager.unrelate(service, SERVICE_TO_REMOTE_SERVER_LABEL,Direction.BOTH);
        }
    }

}
