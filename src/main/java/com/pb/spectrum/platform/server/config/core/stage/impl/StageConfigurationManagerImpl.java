/*
 * Keeps a shared registry of stage metadata and keeps stored state in step as stages are
 * registered and unregistered. Registering saves a StageTypeDefinition, relinks a dataflow-backed
 * stage to its dataflow version in the graph, hands a StageTypeInfo to each metadata persister,
 * records the metadata under the server's id and fires a registered event. The StageRegistration
 * overload then registers the stage with the runtime publisher as well. Unregistering drops the
 * graph links, removes the server's entry, fires an event and unregisters from the runtime.
 * Lookups and name checks read the same shared map, and every collaborator comes from a setter and
 * is used without a null check.
 */
package com.pb.spectrum.platform.server.config.core.stage.impl;

import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.collections.distributed.ServerAwareMap;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageConfigurationException;
import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.StageNameProvider;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.StageTypeInfo;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorRegisteredEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorUnregisteredEvent;
import com.pb.spectrum.platform.server.config.core.stage.persistence.StagePersistenceManager;
import com.pb.spectrum.platform.server.runtime.api.stage.StageRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.stage.StageRuntimePublisher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=StageConfigurationManager", description = "Stage Configuration Manager")
public class StageConfigurationManagerImpl implements StageConfigurationManager {
    /**
     * Log output goes under the StageConfigurationManager interface's name, not this
     * implementation class's name.
     */
    private static final Logger logger = LoggerFactory.getLogger(StageConfigurationManager.class);

    private ProductEventRuntimePublisher eventDispatcher;
    private Collection<StageNameProvider> stageNameProviders;
    private AclConfigurationManager aclConfigurationManager;
    private StageRuntimePublisher stageRuntimePublisher;
    private StagePersistenceManager stagePersistenceManager;
    private MetadataPersisterProvider metadataPersisterProvider;
    private RemoteServerConfigurationManager remoteServerConfigurationManager;
    private GraphProvider graphProvider;
    /**
     * Stage metadata keyed by stage name and recorded against server ids; put and remove take the
     * server id, and getStageServers reads the ids back for a name.
     */
    private ServerAwareMap<String,StageMetadata> stageMetadatas;

    public void setEventDispatcher(ProductEventRuntimePublisher dispatcher) {
        this.eventDispatcher = dispatcher;
    }

    public void setStageNameProviders(Collection<StageNameProvider> stageNameProviders) {
        this.stageNameProviders = stageNameProviders;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }

    public void setStageRuntimePublisher(StageRuntimePublisher stageRuntimePublisher) {
        this.stageRuntimePublisher = stageRuntimePublisher;
    }

    public void setStagePersistenceManager(StagePersistenceManager stagePersistenceManager) {
        this.stagePersistenceManager = stagePersistenceManager;
    }

    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }

    public void setRemoteServerConfigurationManager(RemoteServerConfigurationManager remoteServerConfigurationManager) {
        this.remoteServerConfigurationManager = remoteServerConfigurationManager;
    }

    public void setGraphProvider(GraphProvider graphProvider){
        this.graphProvider = graphProvider;
    }

    public void setStageMetadatas(ServerAwareMap<String, StageMetadata> stageMetadatas) {
        this.stageMetadatas = stageMetadatas;
    }

    @SystemMethod
    public void start() {
        // Registers the "Platform.Stage" ACL type, which the PostFilter on getStages checks for
        // default EXECUTE permission.
        aclConfigurationManager.registerType("Platform.Stage", 32, true);
    }

    /**
     * Stages with no dataflow always pass the filter; a dataflow-backed stage is kept only if the
     * caller has default EXECUTE on Platform.Stage or EXECUTE, READ or WRITE on the stage's name
     * under Platform.Service.
     */
    @Override
    @ManagedAttribute(description = "Returns an list of stage descriptors")
    @PostFilter("filterObject.dataflow == null OR " +
            "hasDefaultPermission('Platform.Stage', 'EXECUTE') OR " +
            "hasPermission(filterObject.name, 'Platform.Service', 'EXECUTE') OR " +
            "hasPermission(filterObject.name, 'Platform.Service', 'READ') OR " +
            "hasPermission(filterObject.name, 'Platform.Service', 'WRITE')")
    public Collection<StageMetadata> getStages() {
        // Copies into a new ArrayList so the PostFilter, which removes denied entries from the
        // returned collection, works on a list this method owns.
        return new ArrayList<>(stageMetadatas.getAll());
    }

    @Override
    public StageMetadata getStage(String name) {
         return stageMetadatas.get(name);
    }

    @Override
    public Set<ServerDefinition> getStageServers(String name) {
        Set<String> serverIds = stageMetadatas.getServers(name);
        // Each server id recorded for the stage is resolved through the remote server manager, and
        // collecting into a set merges duplicate definitions.
        return serverIds.stream().map(id -> remoteServerConfigurationManager.getRemoteServerById(id)).collect(Collectors.toSet());
    }

    /**
     * Synchronized, so registrations and unregistrations on this instance run one at a time; the
     * persistence, graph and persister steps run inside the method's transaction.
     */
    @Override
    @Transactional
    public synchronized void registerStage(StageMetadata stageMetadata, ServerDefinition serverDefinition, boolean updated) {        
        // The assert only runs when assertions are enabled; otherwise a null stageMetadata fails
        // with a NullPointerException on the next line.
        assert(stageMetadata != null) : "Null stageMetadata passed to registerStage()";
        
        // An empty dataflow string counts the same as null, so such a stage is treated as a plain
        // stage and gets no graph links.
        boolean isDataflow = stageMetadata.getDataflow() != null && !stageMetadata.getDataflow().isEmpty();
        // The third constructor argument is true exactly when the stage is not dataflow-backed.
        StageTypeDefinition stageTypeDefinition = new StageTypeDefinition(stageMetadata.getName(), stageMetadata.isPaletteItem(), !isDataflow);
        logger.debug("Adding persistent stage: {}", stageMetadata.getName());
        // Must come before callAllPersisters: save fills in the definition's id when it is null,
        // and the StageTypeInfo built there copies that id.
        stagePersistenceManager.save(stageTypeDefinition);  

        if (isDataflow) {
            String stageName = stageMetadata.getName();            
            // Old links are cleared first, so re-registering a stage with a different dataflow id
            // leaves it linked only to the new version, in both directions.
            removeRelationshipStageDataflowVersion(stageName);
            addRelationshipStageDataflowVersion(stageName, stageMetadata.getDataflowId());            
        }
        callAllPersisters(stageTypeDefinition);
        // Recorded under the calling server's id; the registered event fires only after every
        // earlier step has returned without throwing.
        stageMetadatas.put(stageMetadata.getName(), serverDefinition.getId(), stageMetadata);
        eventDispatcher.fireEvent(new StageDescriptorRegisteredEvent(stageMetadata, updated));
    }

    /**
     * Registers on behalf of the local server. A StageRuntimeException from the runtime publisher
     * is rethrown as StageConfigurationException, but by then the stage is already in the map and
     * its registered event has fired.
     */
    @Override
    public void registerStage(StageRegistration stageRegistration, boolean updated) throws StageConfigurationException {
        try {
            registerStage(stageRegistration.getMetadata(), remoteServerConfigurationManager.getLocalServer(), updated);
            stageRuntimePublisher.register(stageRegistration, updated);
        } catch (StageRuntimeException e) {
            throw new StageConfigurationException(e);
        }
    }

    /**
     * Clears the graph links only for dataflow-backed stages and removes only this server's entry.
     * The stored StageTypeDefinition is left in place, and the runtime publisher is unregistered
     * last, after the event.
     */
    @Override
    @Transactional
    public synchronized void unregisterStage(StageMetadata stageMetadata, ServerDefinition serverDefinition, boolean deleted) {
        String stageName = stageMetadata.getName();
        logger.debug("Unregistering stage {}", stageName);
        if (stageMetadata.getDataflow() != null && !stageMetadata.getDataflow().isEmpty()) {
            removeRelationshipStageDataflowVersion(stageName);
        }
        stageMetadatas.remove(stageMetadata.getName(), serverDefinition.getId());
        eventDispatcher.fireEvent(new StageDescriptorUnregisteredEvent(stageMetadata, deleted));
        stageRuntimePublisher.unregister(stageMetadata.getName());
    }

    @Override
    public boolean isStageNameAvailable(String stageName) {
        // A name already in the map is reported taken without consulting the providers.
        if (stageMetadatas.contains(stageName)) {
            return false;
        }
        
        // Otherwise the name counts as taken only if some provider reports it unavailable;
        // with no providers it is reported available.
        for (StageNameProvider stageNameProvider : stageNameProviders) {
            if (!stageNameProvider.isStageNameAvailable(stageName)) {
                return false;
            }
        }
        return true;
    }  
    
    /**
     * Finds the edges, aliased n1, that join the named platform_Stage vertex to a
     * platform_DataflowVersion vertex in either direction under the stageDataflow or dataflowStage
     * names, then removes each one; an empty result does nothing.
     */
    private void removeRelationshipStageDataflowVersion(String stageName) {
        Graph graph = graphProvider.getGraph();        
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(Criteria.match("n0", "platform_Stage")
                .vertexProperties(Property.eq("name", stageName))
                .relatesTo(Direction.BOTH, "n1", "stageDataflow", "dataflowStage")
                .vertex("n2", "platform_DataflowVersion"))
            .with(Results.alias("n1"))
            .returnValue(Results.alias("n1"));
        GraphResult result = graph.execute(graphStatement);
        if (result.isEmpty()) {
            return;
        }
        List<Edge> edges = result.get("n1", Edge.class);
        for (Edge edge : edges) {
            graph.remove(edge);
        }           
    }
    
    /**
     * Runs two merges, stage to version as stageDataflow and version to stage as dataflowStage, so
     * both directions exist; these are the edges removeRelationshipStageDataflowVersion clears.
     */
    private void addRelationshipStageDataflowVersion(String stageName, String dataflowId) {
        logger.debug("Adding subflow link to exposed dataflow: {}", stageName);        
        Graph graph = graphProvider.getGraph();        
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(Criteria.match("n0", "platform_Stage")
                .vertexProperties(Property.eq("name", stageName)))     
            .match(Criteria.match("n3", "platform_DataflowVersion")
                .vertexProperties(Property.eq("id", dataflowId)))
            .with(Results.alias("n0"), Results.alias("n3"))
            .merge("n0", "stageDataflow", "n3");
        graph.execute(graphStatement);        
        
        logger.debug("Adding subflow link from exposed dataflow: {}", stageName);        
        graphStatement = graphProvider.getGraphStatementBuilder()
            .match(Criteria.match("n0", "platform_Stage")
                .vertexProperties(Property.eq("name", stageName)))     
            .match(Criteria.match("n3", "platform_DataflowVersion")
                .vertexProperties(Property.eq("id", dataflowId)))
            .with(Results.alias("n0"), Results.alias("n3"))
            .merge("n3", "dataflowStage", "n0");
        graph.execute(graphStatement); 
    }
                
    /**
     * Gives the same StageTypeInfo, with the id and name from the saved definition, to each
     * persister the provider returns for StageTypeInfo; an empty list does nothing.
     */
    @SystemMethod
    private void callAllPersisters(StageTypeDefinition stageTypeDefinition) {        
        List<MetadataPersister<StageTypeInfo>> metadataPersisters = metadataPersisterProvider.getMetadataPersisters(StageTypeInfo.class, "*");        
        StageTypeInfo stageTypeInfo = new StageTypeInfo(stageTypeDefinition.getId(), stageTypeDefinition.getName());
        metadataPersisters.forEach(persister -> persister.persist(stageTypeInfo));       
    }

}
