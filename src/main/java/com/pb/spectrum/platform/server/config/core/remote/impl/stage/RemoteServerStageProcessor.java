/*
 * Registers the stages a remote server describes through its StageDescriptorProvider with the
 * local stage configuration manager, and unregisters them when the server entry is removed. The
 * collection registered for each server is kept by server name, so removal unregisters that same
 * set. Update is a removal of the current entry followed by an add of the new one.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.stage;

import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteServerStageProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerStageProcessor.class);

    private StageConfigurationManager stageConfigurationManager;

    /**
     * Keyed by remote server name. ConcurrentHashMap keeps a single put or remove consistent
     * across threads, but an add or remove as a whole is not atomic.
     */
    private final Map<String, Collection<StageMetadata>> registeredStages = new ConcurrentHashMap<String, Collection<StageMetadata>>();

    public void setStageConfigurationManager(StageConfigurationManager stageConfigurationManager) {
        this.stageConfigurationManager = stageConfigurationManager;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Adding {}", entry.getRemoteServer().getName());

        StageDescriptorProvider sdp = entry.createService(StageDescriptorProvider.class);

        Collection<StageMetadata> stages = sdp.getStages();
        for (StageMetadata descriptor : stages) {
            stageConfigurationManager.registerStage(descriptor, entry.getRemoteServer(), false);
        }
        // Stored only after every stage is registered; an exception inside the loop leaves nothing
        // recorded for this name.
        registeredStages.put(entry.getRemoteServer().getName(), stages);
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException {
        // The order matters when both entries share a name: adding first would overwrite the
        // record, and the removal would then unregister the stages just added.
        processRemoveEntry(currentEntry);
        processAddEntry(newEntry);
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) {
        logger.debug("Removing {}", entry.getRemoteServer().getName());

        // Stages to unregister are those registered earlier for this server; the remote server is
        // only asked when nothing was recorded for it.
        Collection<StageMetadata> stages = registeredStages.remove(entry.getRemoteServer().getName());
        if (stages == null) {
            // Reached when nothing was recorded, for example after a failed add; the list then
            // comes from the remote server itself.
            stages = entry.createService(StageDescriptorProvider.class).getStages();
        }

        for (StageMetadata descriptor : stages) {
            stageConfigurationManager.unregisterStage(descriptor, entry.getRemoteServer(), false);
        }
    }
}
