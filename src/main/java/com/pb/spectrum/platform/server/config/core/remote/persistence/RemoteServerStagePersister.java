/*
 * Keeps the impact-analysis relationship labelled remoteStage between a remote server and a
 * dataflow stage in step with the stage's metadata. persist clears any existing remoteStage link
 * from the stage, then looks up the server by the stage's server id and relates it to the stage
 * identified by its id. remove only clears the link. Both setters must be called before persist or
 * remove is used.
 */
package com.pb.spectrum.platform.server.config.core.remote.persistence;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataTransition;
import com.pb.spectrum.api.metadata.TransitionType;
import com.pb.spectrum.api.metadata.stage.DataflowStageInfo;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;

/**
 * Metadata persister to persist the relationship between DataflowStage and RemoteServer
 */
@EntityMetadataPersister(entityClass = DataflowStageInfo.class, transitions = { @MetadataTransition(transition = "platform_RemoteServer-[remoteStage]->platform_DataflowStage", type = TransitionType.ImpactAnalysis) })
public class RemoteServerStagePersister implements MetadataPersister<DataflowStageInfo> {

    private static final String STAGE_TO_REMOTE_SERVER_LABEL = "remoteStage";
    private static final String STAGE_ID_FIELD = "id";

    private RemoteServerConfigurationManager remoteServerConfigurationManager;
    private RelationshipManager relationshipManager;

    /**
     * @param remoteServerConfigurationManager
     *            the remoteServerConfigurationManager to set
     */
    public void setRemoteServerConfigurationManager(RemoteServerConfigurationManager remoteServerConfigurationManager) {
        this.remoteServerConfigurationManager = remoteServerConfigurationManager;
    }

    /**
     * @param relationshipManager
     *            the relationshipManager to set
     */
    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    @Override
    public void persist(DataflowStageInfo info) {
        // Runs before the lookup so a stage whose server id changed, or now names an unknown
        // server, does not keep the link made by an earlier persist.
        unrelateStageAndServer(info);
        RemoteServer server = remoteServerConfigurationManager.getRemoteServerById(info.getServerId());
        // An unknown server id leaves the stage unlinked rather than raising an error.
        if (server != null) {
            relationshipManager.relate(server, STAGE_TO_REMOTE_SERVER_LABEL, "platform_DataflowStage", STAGE_ID_FIELD,
                    info.getId());
        }
    }

    @Override
    public void remove(DataflowStageInfo info) {
        unrelateStageAndServer(info);
    }

    private void unrelateStageAndServer(DataflowStageInfo info) {
        // A null info makes this a no-op, so remove(null) does nothing.
        if (info != null) {
            relationshipManager.unrelate("platform_DataflowStage", STAGE_ID_FIELD, info.getId(), STAGE_TO_REMOTE_SERVER_LABEL);
        }
    }
}
