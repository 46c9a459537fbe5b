package com.pb.spectrum.platform.server.config.core.metadata;

import com.pb.spectrum.api.metadata.MetadataPersisterProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for components that register impact analysis and lineage transitions on start and remove
 * them on stop; subclasses supply the name and the four hooks.
 */
public abstract class AbstractMetadataTransitionManager {
    private static final Logger logger = LoggerFactory.getLogger(AbstractMetadataTransitionManager.class);
    /**
     * Setting for metadata persister provider
     */
    protected MetadataPersisterProvider metadataPersisterProvider;
    /**
     * Set Metadata Persister Provider
     * @param metadataPersisterProvider Metadata Persister Provider
     */
    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }
    /**
     * Called at start
     */
    public void start() {
        // Impact analysis transitions are registered before lineage ones; stop removes them in the
        // same order, not reversed.
        logger.info("Registering metadata transitions: {}", getName());
        registerImpactAnalysisTransitions();
        registerLineageTransitions();
    }
    /**
     * Called at stop
     */
    public void stop() {
        logger.info("Unregistering metadata transitions: {}", getName());
        unregisterImpactAnalysisTransitions();
        unregisterLineageTransitions();
    }
    /**
     * Get name
     * @return Metadata name
     */
    protected abstract String getName();
    /**
     * Register Impact Analysis Transitions
     */
    protected abstract void registerImpactAnalysisTransitions();
    /**
     * Unregister Impact Analysis Transitions
     */
    protected abstract void unregisterImpactAnalysisTransitions();
    /**
     * Register Lineage Transitions
     */
    protected abstract void registerLineageTransitions();
    /**
     * Unregister Lineage Transitions
     */
    protected abstract void unregisterLineageTransitions();
}
