/*
 * Routes version operations to a persistence provider chosen by flow type, and runs two operations
 * directly against the graph. Loading and removing a version first query the graph for the entity
 * type of the flow that owns it, then hand off to the dataflow or process flow manager. Adding
 * uses the entity type the version already carries. Listing versions and updating metadata skip
 * the providers and build their own graph statements. Every collaborator is injected through a
 * setter and is null until set, so all setters and start() must run before any other method.
 */
package com.pb.spectrum.platform.server.config.core.versioning.persistence.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;
import com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceException;
import com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceManager;
import com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Version Persistence Manager handles saving and loading versions to the database.
 */
public class VersionPersistenceManagerImpl implements VersionPersistenceManager<Version> {
    /**
     * {@code Logger} instance
     */
    private static final Logger logger = LoggerFactory.getLogger(VersionPersistenceManagerImpl.class);

    /**
     * These labels and property names must match the names stored in the graph. In every statement
     * ALIAS0 names the version vertex and ALIAS1 names the flow vertex.
     */
    private static final String VERSION_LABEL = "platform_Version";
    private static final String FLOW_LABEL = "platform_Flow";
    private static final String ALIAS0 = "n0";
    private static final String ALIAS1 = "n1";
    private static final String ID = "id";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_COMMENT = "versionComment";
    private static final String VERSION = "version";
    private static final String ENTITY_NAME = "entityName";
    private static final String ENTITY_TYPE = "entityType";

    private EntityManager entityManager;
    private GraphProvider graphProvider;
    private GraphStatementBuilder graphStatementBuilder;

    /**
     * Only these two providers can be reached, through getPersistenceManager.
     */
    private DataflowPersistenceManager dataflowPersistenceManager;
    private ProcessFlowPersistenceManager processFlowPersistenceManager;

    /**
     * Called by Spring to set the {@code EntityManager}
     * 
     * @param entityManager the {@code EntityManager} instance
     */
    public void setEntityManager(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Called by spring to set the {@link GraphProvider}.
     * 
     * @param graphProvider the {@code GraphProvider} instance
     */
    public void setGraphProvider(final GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    /**
     * Called by Spring to set the {@code GraphStatementBuilder} instance.
     * 
     * @param graphStatementBuilder The graph statement builder
     */
    public void setGraphStatementBuilder(final GraphStatementBuilder graphStatementBuilder) {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    /**
     * Called by Spring to set the {@code DataflowPersistenceManager} instance
     * 
     * @param persistenceManager the {@code DataflowPersistenceManager} instance
     */
    public void setDataflowPersistenceManager(final DataflowPersistenceManager persistenceManager) {
        dataflowPersistenceManager = persistenceManager;
    }

    /**
     * Set the {@code ProcessFlowPersistenceManager} instance
     * 
     * @param processFlowPersistenceManager the {@code ProcessFlowPersistenceManager} instance
     */
    public void setProcessFlowPersistenceManager(final ProcessFlowPersistenceManager processFlowPersistenceManager) {
        this.processFlowPersistenceManager = processFlowPersistenceManager;
    }

    /**
     * Called by Spring to start the component.
     */
    public void start() {
        // Runs once at startup; the other methods use the injected collaborators without checking
        // them for null.
        entityManager.registerEntity(Version.class);
    }

    @Override
    @Transactional
    public Version loadVersion(final String versionId) {
        // The entity type is resolved by a separate graph query first, so an unknown id fails with
        // VersionPersistenceException before any provider is called.
        EntityType entityType = getEntityType(versionId);
        return getPersistenceManager(entityType).loadVersion(versionId);
    }

    @Override
    @Transactional
    public EntityType getEntityType(final String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        // MATCH (n0:platform_Version {id: 'abcd123'})<-[:version]-(n1:platform_Flow)
        // RETURN n1.entityType as entityType

        GraphStatement graphStatement = graphStatementBuilder
                .match(Criteria.match(ALIAS0, VERSION_LABEL) //
                        .vertexProperties(Property.eq(ID, versionId)) //
                        .relatesTo(Direction.INCOMING, null, VERSION) //
                        .vertex(ALIAS1, FLOW_LABEL))

                .returnValue(Results.field(ALIAS1, ENTITY_TYPE).as(ENTITY_TYPE));

        // The match follows an incoming version edge from a flow vertex. A version vertex that no
        // flow points to therefore yields an empty result, just like an id that does not exist.
        GraphResult result = graphProvider.getGraph().query(graphStatement);

        if (result.isEmpty()) {
            throw new VersionPersistenceException("Unable to find version: " + versionId);
        }
        // EntityType.valueOf needs the stored string to match a constant name exactly, so
        // "Dataflow" resolves but "dataflow" throws IllegalArgumentException. A missing entityType
        // property reaches valueOf as null and throws NullPointerException.
        String flowTypeStr = result.getOne(ENTITY_TYPE, String.class);
        return EntityType.valueOf(flowTypeStr);
    }

    @Override
    @Transactional
    public List<VersionDescriptor> listVersions(final String entityName, final EntityType entityType) {
        if (entityName == null) {
            throw new IllegalArgumentException("entityName cannot be null");
        }
        if (entityType == null) {
            throw new IllegalArgumentException("entityType cannot be null");
        }

        // CALL spectrum.version.loadVersions(entityName, entityType)

        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.version.loadVersions",
                Parameter.eq(ENTITY_NAME, entityName), Parameter.eq(ENTITY_TYPE, entityType.name()));

        // The procedure gets the enum name, for example "ProcessFlow", and the entity manager maps
        // each returned row to a VersionDescriptor.
        Query<VersionDescriptor> query = entityManager.createQuery(graphStatement, VersionDescriptor.class);
        return query.execute().asList();
    }

    @Override
    @Transactional
    public String addVersion(final Version version) {
        // No graph lookup is done here; the provider is chosen from the version's own type. A null
        // version, or a version with a null entity type, fails with NullPointerException, the
        // second one in the switch of getPersistenceManager.
        return getPersistenceManager(version.getEntityType()).addVersion(version);
    }

    @Override
    @Transactional
    public void updateVersionMetadata(final String versionId, final String name, final String comment) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (comment == null) {
            throw new IllegalArgumentException("comment cannot be null");
        }

        // The vertex is matched by id and label only, without the flow edge used in getEntityType.
        // Both fields are overwritten in one statement, and empty strings pass the null checks
        // above.
        GraphStatement graphStatement = graphStatementBuilder
                .match(Criteria.match(ALIAS0, VERSION_LABEL) //
                        .vertexProperties(Property.eq(ID, versionId))) //
                .set(Operands.field(ALIAS0, VERSION_NAME), name) //
                .set(Operands.field(ALIAS0, VERSION_COMMENT), comment);

        // The statement goes through execute rather than query, and its outcome is not inspected,
        // so this method cannot tell whether any vertex matched.
        graphProvider.getGraph().execute(graphStatement);
    }

    @Override
    @Transactional
    public void removeVersion(final String versionId) {
        // The type is resolved before the provider deletes anything. After deletion the version
        // edge is gone, so the type could no longer be looked up.
        EntityType entityType = getEntityType(versionId);
        getPersistenceManager(entityType).removeVersion(versionId);
    }

    /**
     * Get the {@code VersionPersistenceProvider} for the entity context
     * 
     * @param context the entity context
     * @return the appropriate {@code VersionPersistenceProvider} instance
     */
    private VersionPersistenceProvider getPersistenceManager(final EntityType context) {
        // Only Dataflow and ProcessFlow map to a provider; any other constant hits the default
        // branch and is rejected. The returned provider is still null if its setter was never
        // called, and that only fails when the caller uses it.
        VersionPersistenceProvider provider;
        switch (context) {
        case Dataflow:
            provider = dataflowPersistenceManager;
            break;
        case ProcessFlow:
            provider = processFlowPersistenceManager;
            break;
        default:
            throw new IllegalArgumentException("Invalid entityType: " + context);
        }
        return provider;
    }
}
