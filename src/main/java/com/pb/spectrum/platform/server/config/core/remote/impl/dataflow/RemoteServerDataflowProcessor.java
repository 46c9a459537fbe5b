package com.pb.spectrum.platform.server.config.core.remote.impl.dataflow;

import com.pb.spectrum.platform.server.common.api.KeyValue;
import com.pb.spectrum.platform.server.common.api.LocalizedErrorInfo;
import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.api.SpectrumLocalizedException;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.RemoteServerStage;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.stage.StageRuntimeProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reassigns dataflow stages away from a remote server that is removed or whose id changes, so no
 * saved dataflow keeps pointing at a missing server.
 */
public class RemoteServerDataflowProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerDataflowProcessor.class);

    /**
     * Server id preferred over any other when a stage has to move; findAlternativeServer returns
     * it as soon as it is seen, unless it is the server being replaced.
     */
    private static final  String DEFAULT_REMOTE_SERVER = "1";
    private StageRuntimeProvider stageRuntimeProvider;
    private DataflowConfigurationManager dataflowConfigurationManager;

    public void setStageRuntimeProvider(StageRuntimeProvider stageRuntimeProvider) {
        this.stageRuntimeProvider = stageRuntimeProvider;
    }

    public void setDataflowConfigurationManager(DataflowConfigurationManager dataflowConfigurationManager) {
        this.dataflowConfigurationManager = dataflowConfigurationManager;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) {
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException {
        // When the id is unchanged, stages that reference the server by id stay valid and nothing
        // is rewritten.
        if (!currentEntry.getRemoteServer().getId().equals(newEntry.getRemoteServer().getId())) {
            //Id changed, need to search dataflows using id, not stage
            processRemoveEntry(currentEntry);
        }
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException {

        logger.debug("Removing {}", entry.getRemoteServer().getName());
        String serverId = entry.getRemoteServer().getId();
        // Keyed by dataflow id; each value holds the stages in that dataflow that run on serverId.
        Map<String, Collection<RemoteServerStage>> stages = dataflowConfigurationManager.getRemoteServerStages(serverId);

        Set<String> remoteServerStages = new HashSet<>();
        for(Collection<RemoteServerStage> stageCollection:stages.values()){
            remoteServerStages.addAll(stageCollection.stream().map(RemoteServerStage::getStageName).collect(Collectors.toSet()));
        }

        Set<String> unmappedStages = new HashSet<>();
        Map<String, String> alternativeServerMappings = new HashMap<>();
        // The mapping is per stage name, so every dataflow that uses a stage moves it to the same
        // server.
        for(String stageName:remoteServerStages){
            Collection<ServerDefinition> servers = stageRuntimeProvider.getServersForStage(stageName);
            String alternativeServer = findAlternativeServer(serverId, servers);
            if(alternativeServer != null){
                alternativeServerMappings.put(stageName, alternativeServer);
            } else {
                unmappedStages.add(stageName);
            }
        }
        // Fails before any dataflow is saved, so a stage with no alternative leaves every dataflow
        // unchanged rather than half rewritten.
        if(unmappedStages.size()>0){
            throw new SpectrumLocalizedException("Unable to find alternative server mappings for stage: "+unmappedStages,
                    "pb.remote.servers.errors.errorNoAlternateMapping",
                             LocalizedErrorInfo.params(new KeyValue[]{new KeyValue("stages",unmappedStages.toString()), new KeyValue("dataflows",stages.keySet().toString())}));
        }


        for (String dataflowId : stages.keySet()){
            DataflowVersionDefinition dataflowVersionDefinition = dataflowConfigurationManager.getDataflow(dataflowId);
            if(dataflowVersionDefinition == null){
                throw new SpectrumException("Unable to load dataflow: "+dataflowId);
            }
            // Only stages bound to the departing server are rewritten; stages on other servers
            // keep their assignment.
            dataflowVersionDefinition.getStages().parallelStream()
                    .filter(stage -> Objects.equals(stage.getServerId(), serverId))
                    .forEach(stage -> stage.setServerId(alternativeServerMappings.get(stage.getStageName())));

            // Dataflows already updated stay updated if a later dataflow fails to load.
            dataflowConfigurationManager.updateDataflow(dataflowVersionDefinition, false);
        }
    }

    /**
     * Returns DEFAULT_REMOTE_SERVER when it is listed and differs from currentServer, otherwise the last listed id that differs
     * from currentServer, or null when the only candidate is currentServer or the list is empty.
     * For servers "A", "B" while removing "A", this gives "B".
     */
    private String findAlternativeServer(String currentServer, Collection<ServerDefinition> servers) {
        assert servers != null : "servers cannot be null";
        String alternativeServer = null; //if all servers are on same remote server that is going away, need a alternative mapping
        for (ServerDefinition server : servers) {
            if (server.getId().equals(DEFAULT_REMOTE_SERVER) && !server.getId().equals(currentServer)) {
                //this is first choice, exit out
                return server.getId();
            } else if (!server.getId().equals(currentServer)) {
                //Not the remote server that is being removed.
                alternativeServer = server.getId();
            }
        }
        return alternativeServer;
    }
}
