/*
 * Persists process flows as a graph in which a flow vertex, found by its name, links to its
 * version vertices through several edges: a "version" edge for each version, a "currentSaved" edge
 * for the working copy, an "exposed" edge for the published version and a "checkedOut" edge to a
 * user account. Public methods check their arguments first. They then either use the entity
 * manager to load, persist or remove typed entities, or build graph statements that count, match,
 * merge or delete vertices and edges. Each write of a version (saveCurrent, addVersion, expose)
 * goes through doPersistProcessFlowVersion, which persists the entity, links its edges and
 * notifies the registered metadata persisters. Removals run the persisters' remove callbacks
 * before the version entity is deleted.
 */
package com.pb.spectrum.platform.server.config.core.processflow.persistence.impl;

import com.g1.dcg.activity.ActivityLocation;
import com.g1.dcg.activity.TemplateConfig;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.DataSourceInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.JdbcDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.RefActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TempStreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TemplateConfigImpl;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowDescriptor;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowPersistenceException;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowInfo;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class ProcessFlowPersistenceManagerImpl implements ProcessFlowPersistenceManager {

    private static final Logger logger = LoggerFactory.getLogger(ProcessFlowPersistenceManagerImpl.class);
    /**
     * Alias under which doSaveCurrent's graph query returns the current saved version id.
     */
    private static final String PROCESS_FLOW_VERSION_ID = "processFlowVersionId";
    /**
     * Parameter name passed to the stored graph procedure that loads the current saved descriptor.
     */
    private static final String PROCESS_FLOW_NAME = "processFlowName";
    /**
     * Alias for the count aggregate that exists, removeVersion, isVersionExposed and isExposed
     * read back as a Long.
     */
    private static final String COUNT = "count";

    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    /**
     * Used by most methods to build statements; doPersistProcessFlowVersion uses the graph
     * provider's own builder instead.
     */
    private GraphStatementBuilder graphStatementBuilder;
    private GraphProvider graphProvider;
    /**
     * Source of the MetadataPersister lists that are told about flows and activities as they are
     * persisted or removed.
     */
    private PlatformMetadataConfigurationManager platformMetadataConfigurationManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void setPlatformMetadataConfigurationManager(PlatformMetadataConfigurationManager platformMetadataConfigurationManager) {
        this.platformMetadataConfigurationManager = platformMetadataConfigurationManager;
    }

    /**
     * Registers the location, activity, flow and version entity classes with the entity manager.
     * The later typed selects, finds and persists work on these classes.
     */
    public void start() {
        entityManager.registerEntity(DataSourceInterfaceLocation.class);
        entityManager.registerEntity(JdbcDataSourceLocation.class);
        entityManager.registerEntity(StreamDataSourceLocation.class);
        entityManager.registerEntity(TempStreamDataSourceLocation.class);
        entityManager.registerEntity(ActivityInterfaceLocation.class);
        entityManager.registerEntity(ConcreteActivityLocation.class);
        entityManager.registerEntity(RefActivityLocation.class);
        entityManager.registerEntity(ProcessFlowActivityDefinition.class);
        entityManager.registerEntity(ProcessFlowDefinition.class);
        entityManager.registerEntity(ProcessFlowVersionDefinition.class);
    }

    @Override
    @Transactional
    public boolean exists(String processFlowName) {
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Counts flow vertices whose name property equals the given name. For example, one
        // matching vertex yields count 1, so the method returns true.
        GraphStatement existsMatch = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow").vertexProperties(Property.eq("name", processFlowName)))
                .returnValue(Results.count().as(COUNT));

        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(existsMatch);
        // Reads the first row of the aggregate result without a hasNext check, then unboxes the
        // count stored under COUNT.
        Map<String, Object> results = result.iterator().next();
        long count = (Long) results.get(COUNT);

        return count > 0L;
    }

    @Override
    @Transactional
    public ProcessFlowDefinition load(String processFlowName) {
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Selects flow definitions by name through a bind marker, with the name supplied as the
        // only parameter.
        Select select = entityManager.createStatementBuilder().select(ProcessFlowDefinition.class).
                where(StatementBuilder.eq("name", StatementBuilder.bindMarker())).
                addParameter(processFlowName);

        Query<ProcessFlowDefinition> query = entityManager.createQuery(select);

        List<ProcessFlowDefinition> definitions = query.execute().asList();

        // Returns the first match, or null when the list is null or empty. save keeps names unique
        // by reusing the id of an existing flow with the same name.
        return definitions != null && definitions.size() > 0 ? definitions.get(0) : null;
    }

    @Override
    @Transactional
    public String save(ProcessFlowDefinition processFlowDefinition) {
        if (processFlowDefinition == null) {
            throw new IllegalArgumentException("processFlowDefinition cannot be null");
        }
        if (processFlowDefinition.getName() == null) {
            throw new IllegalArgumentException("processFlowDefinition.name cannot be null");
        }

        // Looks up any existing flow with the same name, so a save either updates that flow or is
        // rejected.
        ProcessFlowDefinition existingProcessFlowDefinition = load(processFlowDefinition.getName());
        if (existingProcessFlowDefinition != null) {
            // An incoming id that differs from the stored one is a name clash. For example, stored
            // id "A" with incoming id "B" throws, while incoming null or "A" passes and is set to
            // "A".
            if (processFlowDefinition.getId() != null && !processFlowDefinition.getId().equals(existingProcessFlowDefinition.getId())) {
                throw new ProcessFlowPersistenceException("Process flow already exists with id [" +
                        existingProcessFlowDefinition.getId() + "]: " + processFlowDefinition.getName());
            }
            processFlowDefinition.setId(existingProcessFlowDefinition.getId());
        }

        // Returns the id of the entity as persist returns it, which is the existing id when the
        // flow already existed.
        return entityManager.persist(processFlowDefinition).getId();
    }

    @Override
    @Transactional
    public ProcessFlowVersionDefinition loadCurrent(String processFlowName) {
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Follows the flow's outgoing "currentSaved" edge. A flow with no such edge yields null
        // here, so the method returns null without touching the entity manager.
        String currentVersionId = findVersionId(processFlowName, "currentSaved");
        if (currentVersionId == null) {
            return null;
        }

        return entityManager.find(ProcessFlowVersionDefinition.class, currentVersionId);
    }

    @Override
    @Transactional
    public ProcessFlowDescriptor loadCurrentDescriptor(String processFlowName) {
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Delegates to a stored graph procedure, passing the flow name under PROCESS_FLOW_NAME,
        // and maps its row to a descriptor with getOne.
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.processflow.loadCurrentSavedDescriptor",
                Parameter.eq(PROCESS_FLOW_NAME, processFlowName));

        Query<ProcessFlowDescriptor> query = entityManager.createQuery(graphStatement, ProcessFlowDescriptor.class);

        return query.execute().getOne();
    }

    @Override
    @Transactional
    public void saveCurrent(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        // Argument checks happen in doSaveCurrent, which performs the whole save.
        doSaveCurrent(processFlowVersionDefinition);
    }

    @Override
    @Transactional
    public ProcessFlowVersionDefinition loadVersion(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        // Plain lookup by primary id. It bypasses the flow's edges, so it also finds versions that
        // are neither current nor exposed.
        return entityManager.find(ProcessFlowVersionDefinition.class, versionId);
    }

    @Override
    @Transactional
    public String addVersion(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        if (processFlowVersionDefinition == null) {
            throw new IllegalArgumentException("version cannot be null");
        }

        // doAddVersion replaces every id in the definition, so the caller's object comes back
        // holding the new version id.
        doAddVersion(processFlowVersionDefinition);

        return processFlowVersionDefinition.getId();
    }

    @Override
    @Transactional
    public void removeVersion(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        // Counts flows that point at this version through either an "exposed" or a "currentSaved"
        // edge. Any match blocks removal, so the versions the flow depends on cannot be deleted
        // here.
        GraphStatement graphStatement = graphStatementBuilder
                .match(Criteria.match("n0", "platform_ProcessFlowVersion").vertexProperties(Property.eq("id", versionId))
                        .relatesTo(Direction.INCOMING, "n2", "exposed", "currentSaved")
                        .vertex("n1", "platform_ProcessFlow"))
                .returnValue(Results.count().as(COUNT));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        if (result.getOne(COUNT, Long.class) > 0) {
            throw new ProcessFlowPersistenceException("Cannot remove exposed or current saved version");
        }

        // Loads the version to get its flow name, then compares the flow's exposed version id with
        // this id to set the exposed flag that the remove persisters receive.
        ProcessFlowVersionDefinition processFlowVersionDefinition = loadVersion(versionId);
        String exposedVersionId = findVersionId(processFlowVersionDefinition.getName(), "exposed");

        doRemoveProcessFlowVersion(processFlowVersionDefinition, versionId.equals(exposedVersionId));
    }

    @Override
    @Transactional
    public boolean isVersionExposed(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder
                .match(Criteria.match("n0", "platform_ProcessFlowVersion").vertexProperties(Property.eq("id", versionId)).
                        relatesTo(Direction.INCOMING, "n2", "exposed").
                        vertex("n1", "platform_ProcessFlow"))
                .returnValue(Results.count().as(COUNT));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        return result.getOne(COUNT, Long.class) > 0;
    }

    @Override
    @Transactional
    public void remove(String processFlowName) {
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Fetches every stored version of the flow through the version-listing procedure, keyed by
        // entity name and the ProcessFlow entity type name.
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.version.loadVersions",
                Parameter.eq("entityName", processFlowName),
                Parameter.eq("entityType", EntityType.ProcessFlow.name()));

        Query<VersionDescriptor> query = entityManager.createQuery(graphStatement, VersionDescriptor.class);

        // The exposed id is read before any version is deleted, while the flow still has its
        // "exposed" edge. Each version can then be flagged correctly as it is removed.
        String exposedVersionId = findVersionId(processFlowName, "exposed");

        List<VersionDescriptor> result = query.execute().asList();
        // Each version is loaded in full so that its activities can be passed to the metadata
        // removal callbacks before the entity is deleted.
        result.forEach(v -> {
            ProcessFlowVersionDefinition processFlowVersionDefinition = loadVersion(v.getId());
            doRemoveProcessFlowVersion(processFlowVersionDefinition, v.getId().equals(exposedVersionId));
        });

        // Removes the current saved version as well, flagged as not exposed. When the flow has
        // none, loadCurrent returns null and doRemoveProcessFlowVersion returns without doing
        // anything.
        ProcessFlowVersionDefinition currentSavedProcessFlowVersionDefinition = loadCurrent(processFlowName);
        doRemoveProcessFlowVersion(currentSavedProcessFlowVersionDefinition, false);

        //remove process flow definition entity
        Delete deleteProcessFlow = entityManager.createStatementBuilder().delete(ProcessFlowDefinition.class).
                where(StatementBuilder.eq("name", StatementBuilder.bindMarker())).
                addParameter(processFlowName);

        // The flow definition is deleted last, once no version of this flow is left to remove.
        entityManager.remove(deleteProcessFlow);
    }

    @Override
    @Transactional
    public boolean isExposed(String entityName) {
        if (entityName == null) {
            throw new IllegalArgumentException("entityName cannot be null");
        }

        // Checks for an outgoing "exposed" edge from the flow with this name. A flow that does not
        // exist gives count 0 and therefore false.
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow")
                .vertexProperties(Property.eq("name", entityName)).
                relatesTo(Direction.OUTGOING, "n2", "exposed").
                vertex("n1", "platform_ProcessFlowVersion"))
                .returnValue(Results.count().as(COUNT));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        return result.getOne(COUNT, Long.class) > 0;
    }

    @Override
    @Transactional
    public List<ProcessFlowVersionDefinition> listExposed() {
        // Exposed versions come from a stored graph procedure and are mapped to full version
        // entities.
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.processflow.listExposed");

        Query<ProcessFlowVersionDefinition> query = entityManager.createQuery(graphStatement, ProcessFlowVersionDefinition.class);

        return query.execute().asList();
    }

    @Override
    @Transactional
    public List<ExposedEntityDescriptor> listExposedDescriptors() {
        // Same source as listExposed, but each row is mapped to an ExposedEntityDescriptor.
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.processflow.listExposedDescriptors");

        Query<ExposedEntityDescriptor> query = entityManager.createQuery(graphStatement, ExposedEntityDescriptor.class);

        return query.execute().asList();
    }

    @Override
    @Transactional
    public ProcessFlowVersionDefinition loadExposed(String entityName) {
        if (entityName == null) {
            throw new IllegalArgumentException("entityId cannot be null");
        }

        // Finds the version through the flow's "exposed" edge. The result is null when the flow
        // does not exist or has nothing exposed.
        String exposedVersionId = findVersionId(entityName, "exposed");
        return exposedVersionId != null ? entityManager.find(ProcessFlowVersionDefinition.class, exposedVersionId) : null;
    }

    @Override
    @Transactional
    public void expose(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Finds the flow that owns this version through the incoming "version" edge that
        // doPersistProcessFlowVersion creates. A version never persisted that way has no owner and
        // is rejected.
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlowVersion").
                vertexProperties(Property.eq("id", versionId))
                .relatesTo(Direction.INCOMING, "n2", "version")
                .vertex("n1", "platform_ProcessFlow"))
                .returnValue(Results.field("n1", "id").as("id"));

        Graph graph = graphProvider.getGraph();
        GraphResult result = graph.query(graphStatement);
        if (result.isEmpty()) {
            throw new ProcessFlowPersistenceException("Unable to find process flow for version: " + versionId);
        }
        String processFlowId = result.getOne("id", String.class);
        logger.debug("Exposed process flow id: {}", processFlowId);

        // Deletes the flow's existing "exposed" edge and returns the id of the version it pointed
        // at. This is why each flow ends up with at most one exposed version after this method.
        graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow"
        ).vertexProperties(Property.eq("id", processFlowId))
                .relatesTo(Direction.OUTGOING, "n2", "exposed")
                .vertex("n1", "platform_ProcessFlowVersion"))
                .delete(true, Results.alias("n2"))
                .returnValue(Results.field("n1", "id").as("id"));

        GraphResult graphResult = graph.execute(graphStatement);
        // An empty result means nothing was exposed before. Otherwise the metadata of the old
        // version's activities is removed here, and this also happens when the same version is
        // exposed again.
        if (!graphResult.isEmpty()) {
            // Remove activities based on older exposed version
            String oldExposedVersionId = graphResult.getOne("id", String.class);
            ProcessFlowVersionDefinition oldExposedVersion = loadVersion(oldExposedVersionId);
            doRemoveProcessFlowActivities(oldExposedVersion);
        }

        String currentUser = SecurityHelper.getInstance().getLoggedInUsername();

        // Links the flow to the new version and records the logged-in username and the current
        // time in epoch milliseconds on the edge.
        relationshipManager.relate(ProcessFlowDefinition.class, processFlowId, "exposed",
                ProcessFlowVersionDefinition.class, versionId,
                RelationshipProperty.eq("exposedBy", currentUser),
                RelationshipProperty.eq("exposedDate", new Date().getTime()));

        // Reloads and persists the version with exposed=true. This merges the "version" edge
        // again, skips "currentSaved", tells the flow persisters it is exposed and re-registers
        // its activities.
        ProcessFlowVersionDefinition processFlowVersionDefinition = loadVersion(versionId);
        doPersistProcessFlowVersion(processFlowVersionDefinition, true, true);
    }

    @Override
    @Transactional
    public void unexpose(String entityName) {
        if (entityName == null) {
            throw new IllegalArgumentException("entityName cannot be null");
        }

        // Deletes only the "exposed" edge. The version entity and its activity metadata are left
        // in place, and a flow that has no edge is left unchanged.
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow")
                .vertexProperties(Property.eq("name", entityName)).
                        relatesTo(Direction.OUTGOING, "n2", "exposed").
                        vertex("n1", "platform_ProcessFlowVersion"))
                .delete(false, Results.alias("n2"));

        graphProvider.getGraph().execute(graphStatement);
    }

    @Override
    @Transactional
    public Collection<ProcessFlowDescriptor> list() {
        // Selects every stored descriptor with no filter; listDescriptors builds the same query.
        Select select = entityManager.createStatementBuilder().select(ProcessFlowDescriptor.class);
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    @Transactional
    public List<ProcessFlowDescriptor> listDescriptors() {
        Select select = entityManager.createStatementBuilder().select(ProcessFlowDescriptor.class);
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    @Transactional
    public String getCheckedOutUser(String processFlowName) {
        // Follows the flow's "checkedOut" edge to a user account and returns that account's name,
        // or null when there is no edge.
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow").vertexProperties(Property.eq("name", processFlowName)).
                relatesTo(Direction.OUTGOING, "n2", "checkedOut").
                vertex("n1", "platform_UserAccount"))
                .returnValue(Results.field("n1", "name").as("name"));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        if(!result.isEmpty()) {
            return result.getOne("name", String.class);
        }

        return null;
    }

    @Override
    @Transactional
    public void checkOut(String processFlowName, String user) {
        if(processFlowName == null){
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        if(user == null){
            throw new IllegalArgumentException("user cannot be null");
        }

        // The same user may check out a flow again, while a different current holder causes the
        // call to fail.
        String checkedOutUser = getCheckedOutUser(processFlowName);
        if(checkedOutUser != null && !checkedOutUser.equals(user)){
            throw new PersistenceException("Process Flow [" + processFlowName + "] already checked out to " + checkedOutUser);
        }

        ProcessFlowDefinition processFlowDefinition = load(processFlowName);
        if(processFlowDefinition == null){
            throw new IllegalStateException("Unable to find process flow current saved version: " + processFlowName);
        }

        // Relates the flow definition's id to the user account identified by the given username.
        relationshipManager.relate(ProcessFlowDefinition.class, processFlowDefinition.getId(), "checkedOut", UserAccount.class, user);
    }

    @Override
    @Transactional
    public void checkIn(String processFlowName, boolean force) throws ProcessFlowConfigurationException {
        if(processFlowName == null){
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        String checkedOutUser = getCheckedOutUser(processFlowName);
        // A flow that is not checked out is already checked in, so the method returns without
        // checking the caller.
        if(checkedOutUser == null){
            return;
        }

        // With force false, only the logged-in holder may check in. With force true, anyone may
        // release another user's checkout.
        if(!force && !checkedOutUser.equals(SecurityHelper.getInstance().getLoggedInUsername())){
            throw new ProcessFlowConfigurationException("Process Flow currently checked out to " + checkedOutUser);
        }

        ProcessFlowDefinition processFlowDefinition = load(processFlowName);
        if(processFlowDefinition == null){
            throw new IllegalStateException("Unable to find process flow current saved version: " + processFlowName);
        }

        // Removes the edge to the user read above, which may not be the caller when force is true.
        relationshipManager.unrelate(ProcessFlowDefinition.class, processFlowDefinition.getId(), "checkedOut", UserAccount.class, checkedOutUser);
    }

    @Override
    @Transactional
    public List<ProcessFlowVersionDefinition> listConnected(String activityName) {
        if (activityName == null) {
            throw new IllegalArgumentException("activityName cannot be null");
        }

        // A stored procedure finds the versions connected to the named activity, and its rows are
        // mapped to version entities.
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.processflow.listConnected",
                Parameter.eq("name", activityName));

        Query<ProcessFlowVersionDefinition> query = entityManager.createQuery(graphStatement, ProcessFlowVersionDefinition.class);

        return query.execute().asList();
    }

    @Override
    @Transactional
    public List<ProcessFlowDescriptor> listConnectedDescriptors(String activityName) {
        if (activityName == null) {
            throw new IllegalArgumentException("activityName cannot be null");
        }

        // Same lookup as listConnected, but each row is mapped to a descriptor.
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.processflow.listConnectedDescriptors",
                Parameter.eq("name", activityName));

        Query<ProcessFlowDescriptor> query = entityManager.createQuery(graphStatement, ProcessFlowDescriptor.class);

        return query.execute().asList();
    }

    /**
     * Saves the working copy of a flow. If the flow already has a current saved version, that
     * version is overwritten under its existing id; otherwise a new version, and if needed a new
     * flow, is created.
     */
    private void doSaveCurrent(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        if (processFlowVersionDefinition == null) {
            throw new IllegalArgumentException("processFlowVersionDefinition cannot be null");
        }

        String processFlowName = processFlowVersionDefinition.getName();

        // The first match pins the flow by name and the second follows its "currentSaved" edge.
        // Only the version id is returned, under PROCESS_FLOW_VERSION_ID.
        GraphStatement idStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow")
                .vertexProperties(Property.eq("name", processFlowName)))
                .match(Criteria.match("n0", "platform_ProcessFlow")
                        .relatesTo(Direction.OUTGOING, "n2", "currentSaved")
                        .vertex("n1", "platform_ProcessFlowVersion"))
                .returnValue(Results.field("n1", "id").as(PROCESS_FLOW_VERSION_ID));

        Graph graph = graphProvider.getGraph();
        GraphResult result = graph.query(idStatement);
        // An empty result means either no flow with this name exists or it has no currentSaved
        // edge yet. Both cases take the creation branch, which persists a new flow definition with
        // a fresh random id only when no flow with this name exists.
        if (result.isEmpty()) {
            // Add new process flow definition
            if (!exists(processFlowName)) {
                ProcessFlowDefinition processFlowDefinition = new ProcessFlowDefinition(UUID.randomUUID().toString(), processFlowName);
                entityManager.persist(processFlowDefinition);
            }

            // Keeps the ids the caller supplied and fills in only the null ones, so a caller may
            // choose the new version id.
            setIds(processFlowVersionDefinition);
            doPersistProcessFlowVersion(processFlowVersionDefinition, true, false);
        } else {
            // Save current saved version
            String id = result.getOne(PROCESS_FLOW_VERSION_ID, String.class);
            // The old activities are unregistered before the new ones are registered, so
            // activities dropped from the definition do not keep their metadata.
            ProcessFlowVersionDefinition currentProcessFlow = loadVersion(id);
            if (currentProcessFlow != null) {
                doRemoveProcessFlowActivities(currentProcessFlow);
            }

            // Reusing the existing id makes the persist below replace the current saved version
            // rather than add another one.
            processFlowVersionDefinition.setId(id);
            setIds(processFlowVersionDefinition);
            doPersistProcessFlowVersion(processFlowVersionDefinition, true, false);
        }
    }

    /**
     * addMetadata decides whether activities are registered, and together with exposed whether a
     * "currentSaved" edge is added. doSaveCurrent passes (true,false), doAddVersion passes
     * (false,false) and expose passes (true,true).
     */
    private void doPersistProcessFlowVersion(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean addMetadata, boolean exposed) {
        // The entity is persisted first so that the version vertex exists with its id before the
        // match below looks it up.
        entityManager.persist(processFlowVersionDefinition);

        // This local builder hides the field, so the statements here come from the graph
        // provider's builder.
        GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
        // Links the flow, found by the version's name, to the version, found by id, with a
        // "version" edge. expose and removeVersion later rely on this edge.
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow").
                vertexProperties(Property.eq("name", processFlowVersionDefinition.getName()))).
                match(Criteria.match("n1", "platform_ProcessFlowVersion").vertexProperties(Property.eq("id", processFlowVersionDefinition.getId()))).
                        with(Results.alias("n0"), Results.alias("n1")).
                        merge("n0", "version", "n1");
        graphProvider.getGraph().execute(graphStatement);

        // Only a save of the working copy moves the "currentSaved" edge. Exposing a version or
        // adding one leaves the current saved version as it was.
        if (addMetadata && !exposed) {
            graphStatement = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow").
                    vertexProperties(Property.eq("name", processFlowVersionDefinition.getName()))).
                    match(Criteria.match("n1", "platform_ProcessFlowVersion").vertexProperties(Property.eq("id", processFlowVersionDefinition.getId()))).
                            with(Results.alias("n0"), Results.alias("n1")).
                            merge("n0", "currentSaved", "n1");
            graphProvider.getGraph().execute(graphStatement);
        }

        // Flow persisters are notified on every persist, including addVersion, whereas activity
        // persisters are notified only when addMetadata is set.
        callProcessFlowPersisters(processFlowVersionDefinition, exposed);

        if (addMetadata) {
            doPersistActivities(processFlowVersionDefinition);
        }
    }

    @SystemMethod
    private void callProcessFlowPersisters(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean exposed) {
        // Flow-level persisters are looked up under the "*" key. A null list means none are
        // registered, and nothing is done.
        List<MetadataPersister<ProcessFlowInfo>> processFlowPersisters =
                platformMetadataConfigurationManager.getMetadataPersisters(ProcessFlowInfo.class, "*");
        if (processFlowPersisters != null) {
            ProcessFlowInfo processFlowInfo = new ProcessFlowInfo(processFlowVersionDefinition.getId(), processFlowVersionDefinition.getName(), exposed);
            processFlowPersisters.forEach(sp -> sp.persist(processFlowInfo));
        }
    }

    @SystemMethod
    private void doPersistActivities(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        // Persisters are looked up separately for each activity's type name, and each gets an info
        // built from the activity's id, label, settings, inputs and outputs.
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            String activityTypeName = activity.getActivityName();

            List<MetadataPersister<ProcessFlowActivityInfo>> activityPersisters =
                    platformMetadataConfigurationManager.getMetadataPersisters(ProcessFlowActivityInfo.class, activityTypeName);

            if (activityPersisters != null) {
                activityPersisters.forEach(sp -> sp.persist(new ProcessFlowActivityInfo(activity.getId(), activity.getActivityName(),
                        activity.getLabel(), activity.getSettings(),
                        (ActivityLocation[]) (Object) activity.getInputs(),
                        (ActivityLocation[]) (Object) activity.getOutputs())));
            }
        });
    }

    private void doAddVersion(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        if (processFlowVersionDefinition == null) {
            throw new IllegalArgumentException("processFlowVersionDefinition cannot be null");
        }
        // Every id is regenerated, so the added version is stored as a separate copy even if the
        // definition came from an existing version.
        resetIds(processFlowVersionDefinition);
        doPersistProcessFlowVersion(processFlowVersionDefinition, false, false);
    }

    /**
     * Null is accepted and ignored, which remove relies on when a flow has no current saved
     * version.
     */
    private void doRemoveProcessFlowVersion(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean exposed) {
        if (processFlowVersionDefinition == null) {
            return;
        }

        // Notifies flow persisters and clears activity metadata while the definition is still in
        // memory, then deletes the entity by its id.
        callRemoveProcessFlowPersisters(processFlowVersionDefinition, exposed);
        doRemoveProcessFlowActivities(processFlowVersionDefinition);

        entityManager.remove(ProcessFlowVersionDefinition.class, processFlowVersionDefinition.getId());
    }

    @SystemMethod
    private void callRemoveProcessFlowPersisters(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean exposed) {
        // Unlike callProcessFlowPersisters, this looks up persisters under the flow's name rather
        // than "*". A null list skips the notification.
        List<MetadataPersister<ProcessFlowInfo>> processFlowPersisters =
                platformMetadataConfigurationManager.getMetadataPersisters(ProcessFlowInfo.class, processFlowVersionDefinition.getName());
        if (processFlowPersisters == null) {
            return;
        }

        ProcessFlowInfo processFlowInfo = new ProcessFlowInfo(processFlowVersionDefinition.getId(), processFlowVersionDefinition.getName(), exposed);

        processFlowPersisters.forEach(ap -> ap.remove(processFlowInfo));
    }

    @SystemMethod
    private void doRemoveProcessFlowActivities(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        // Null activities are skipped. Each remaining activity is wrapped as a TemplateConfigImpl
        // and removed from the persisters registered for its type name.
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            if (activity != null) {
                String stageTypeName = activity.getActivityName();

                List<MetadataPersister<TemplateConfig>> activityPersisters = platformMetadataConfigurationManager.getMetadataPersisters(TemplateConfig.class, stageTypeName);
                if (activityPersisters != null) {
                    activityPersisters.forEach(sp -> sp.remove(new TemplateConfigImpl(activity)));
                }
            }
        });
    }

    /**
     * type is the name of the edge label to follow from the flow vertex, such as "currentSaved" or
     * "exposed". For example, findVersionId(name, "exposed") returns the id of the version that
     * edge points at.
     */
    private String findVersionId(String processFlowName, String type) {
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        GraphStatement versionIdQuery = graphStatementBuilder.match(Criteria.match("n0", "platform_ProcessFlow").vertexProperties(Property.eq("name", processFlowName)).
                relatesTo(Direction.OUTGOING, "n1", type).
                vertex("n2", "platform_ProcessFlowVersion"))
                .returnValue(Results.field("n2", "id").as("id"));

        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(versionIdQuery);
        Iterator<Map<String, Object>> iterator = result.iterator();
        // When no row matches, because the flow or the edge is missing, the method returns null
        // instead of reading a row.
        if (!iterator.hasNext()) {
            return null;
        }
        // Returns only the first row's id. The value is cast to String, so a non-string id would
        // cause a ClassCastException.
        Map<String, Object> results = result.iterator().next();
        return (String) results.get("id");
    }

    /**
     * Gives the version, its activities, each activity's input and output locations, and its
     * transitions all fresh random UUIDs. Each location also has its location id reset, so no part
     * of the copy shares an id with its source.
     */
    private void resetIds(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        processFlowVersionDefinition.setId(UUID.randomUUID().toString());

        processFlowVersionDefinition.getActivities().forEach(activity -> activity.setId(UUID.randomUUID().toString()));
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            for (ActivityInterfaceLocation location : activity.getInputs()) {
                location.setId(UUID.randomUUID().toString());
                location.resetLocationId();
            }
            for (ActivityInterfaceLocation location : activity.getOutputs()) {
                location.setId(UUID.randomUUID().toString());
                location.resetLocationId();
            }
        });

        processFlowVersionDefinition.getTransitions().forEach(transition -> transition.setId(UUID.randomUUID().toString()));
    }

    /**
     * Unlike resetIds, this assigns a UUID only where the id is null and does not touch input or
     * output locations. For example, an activity with id "a1" keeps "a1" and an activity with null
     * gets a new UUID.
     */
    private void setIds(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        if (processFlowVersionDefinition.getId() == null) {
            processFlowVersionDefinition.setId(UUID.randomUUID().toString());
        }

        processFlowVersionDefinition.getActivities().forEach(activity -> {
            if (activity.getId() == null) {
                activity.setId(UUID.randomUUID().toString());
            }
        });

        processFlowVersionDefinition.getTransitions().forEach(transition -> {
            if (transition.getId() == null) {
                transition.setId(UUID.randomUUID().toString());
            }
        });
    }

}
