/*
 * Stores dataflow definitions and their versions in a graph-backed entity store, and keeps
 * relationship edges and registered metadata persisters in step with them. A dataflow vertex links
 * to its version vertices through "version" edges, to its working copy through a "currentSaved"
 * edge, to its published version through an "exposed" edge and to a user account through a
 * "checkedOut" edge. Public methods check their arguments, then run match or named-procedure
 * statements through the graph provider or do typed selects, finds, persists and deletes through
 * the entity manager. Writes go through private helpers that assign ids, persist the version,
 * merge its edges and notify metadata persisters about the dataflow and about every stage and
 * report, recursing into child dataflows. Removal and exposure changes make the matching remove
 * calls. Collaborators are injected through the setters, and start must run before any load or
 * save so that both definition classes are registered.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.persistence.impl;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.api.metadata.stage.DataflowStageInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.RemoteServerStage;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowStage;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowInfo;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowPersistenceException;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * All lasting state lives in the graph and the entity store; the fields below only hold
 * collaborators, and each is set once through its setter.
 */
public class DataflowPersistenceManagerImpl implements DataflowPersistenceManager {

    private static final Logger logger = LoggerFactory.getLogger(DataflowPersistenceManagerImpl.class);

    /**
     * Alias under which the query in doSaveCurrent returns the id of the current saved version.
     */
    private static final String DATAFLOW_VERSION_ID = "dataflowVersionId";

    /**
     * Parameter name that loadCurrentDescriptor passes to its named graph procedure.
     */
    private static final String DATAFLOW_NAME = "dataflowName";

    /**
     * Alias for the count aggregate read by exists, removeVersion, isVersionExposed and isExposed.
     */
    private static final String COUNT = "count";

    /**
     * Used for typed selects, finds, persists and deletes of the definition classes, and to run
     * named graph procedures whose rows are mapped onto result classes.
     */
    private EntityManager entityManager;

    /**
     * Creates and removes named edges between two entities, each given by class and id; used for
     * the "exposed" and "checkedOut" edges.
     */
    private RelationshipManager relationshipManager;

    /**
     * Builder behind the match and call statements in the public methods; doPersistDataflowVersion
     * uses the provider's own builder through a local variable instead.
     */
    private GraphStatementBuilder graphStatementBuilder;

    /**
     * Supplies the graph on which raw match statements are queried, aggregated or executed.
     */
    private GraphProvider graphProvider;

    /**
     * Looks up stage metadata by stage type name so that stage info sent to persisters can carry
     * the stage interface.
     */
    private StageDescriptorProvider stageDescriptorProvider;

    /**
     * Returns the metadata persisters for an info class under a key; dataflow and report
     * persisters are fetched under "*" and stage persisters under the stage type name.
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

    public void setStageDescriptorProvider(StageDescriptorProvider stageDescriptorProvider) {
        this.stageDescriptorProvider = stageDescriptorProvider;
    }

    public void setPlatformMetadataConfigurationManager(PlatformMetadataConfigurationManager platformMetadataConfigurationManager) {
        this.platformMetadataConfigurationManager = platformMetadataConfigurationManager;
    }

    /**
     * Registers both definition classes with the entity manager; the selects, finds and persists
     * below address entities by these classes, so this has to run first.
     */
    public void start() {
        entityManager.registerEntity(DataflowDefinition.class);
        entityManager.registerEntity(DataflowVersionDefinition.class);
    }

    /**
     * Counts dataflow vertices whose name property equals the given name and returns true when the
     * count is at least one.
     */
    @Transactional
    @Override
    public boolean exists(String dataflowName) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        GraphStatement existsMatch = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Dataflow").vertexProperties(
                                Property.eq("name", dataflowName)
                        )
                )
                .returnValue(Results.count().as(COUNT));


        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(existsMatch);

        // The first row is read without a hasNext check, so this relies on the count aggregate
        // returning a single row even when nothing matches.
        Map<String, Object> results = result.iterator().next();
        // The cast to the primitive long needs the aggregate value to come back as a Long.
        long count = (long)results.get(COUNT);

        return (count > 0);
    }

    /**
     * Selects dataflow definitions by name through a bind marker and returns the first match, or
     * null when there is none.
     */
    @Transactional
    @Override
    public DataflowDefinition load(String dataflowName) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        Select select = entityManager.createStatementBuilder()
                .select(DataflowDefinition.class)
                .where(StatementBuilder.eq("name", StatementBuilder.bindMarker()))
                .addParameter(dataflowName);

        Query<DataflowDefinition> query = entityManager.createQuery(select);
        List<DataflowDefinition> definitions = query.execute().asList();

        // A null or empty result list gives null; if several definitions share the name, only the
        // first is returned.
        return (definitions != null && definitions.size() > 0) ? definitions.get(0) : null;
    }

    /**
     * Upsert keyed on the dataflow name; returns the id that the entity manager reports after
     * persisting.
     */
    @Transactional
    @Override
    public String save(DataflowDefinition dataflowDefinition) {
        if (dataflowDefinition == null) {
            throw new IllegalArgumentException("dataflowDefinition cannot be null");
        }
        if (dataflowDefinition.getName() == null) {
            throw new IllegalArgumentException("dataflowDefinition.name cannot be null");
        }

        // Looks up any stored definition with the same name to decide between insert and update.
        DataflowDefinition existingDataflowDefinition = load(dataflowDefinition.getName());
        if (existingDataflowDefinition != null) {
            // A caller-supplied id that differs from the stored one is a name clash; for example,
            // an incoming id "b" against a stored id "a" for the same name throws instead of
            // overwriting.
            if (dataflowDefinition.getId() != null &&
                    !dataflowDefinition.getId().equals(existingDataflowDefinition.getId())) {
                throw new DataflowPersistenceException("Dataflow already exists with id [" +
                        existingDataflowDefinition.getId() + "]: " + dataflowDefinition.getName());
            }

            // When the caller's id is null or already equal, the stored id is adopted so the
            // persist updates that record rather than creating a second one with the same name.
            dataflowDefinition.setId(existingDataflowDefinition.getId());
        }

        return entityManager.persist(dataflowDefinition).getId();
    }

    /**
     * Resolves the "currentSaved" edge to a version id and then loads that version by id.
     */
    @Transactional
    @Override
    public DataflowVersionDefinition loadCurrent(String dataflowName) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        String currentVersionId = findVersionId(dataflowName, "currentSaved");
        // A dataflow without a "currentSaved" edge, or with no vertex of that name at all, gives
        // null instead of an exception.
        if (currentVersionId == null) {
            return null;
        }

        return entityManager.find(DataflowVersionDefinition.class, currentVersionId);
    }

    /**
     * The null check on the name happens inside findVersionId, which throws
     * IllegalArgumentException for null.
     */
    @Transactional
    @Override
    public String findCurrentSavedVersionId(String dataflowName) {
        return findVersionId(dataflowName, "currentSaved");
    }

    /**
     * Runs a named graph procedure with the dataflow name as its parameter and maps its single row
     * onto a DataflowDescriptor.
     */
    @Transactional
    @Override
    public DataflowDescriptor loadCurrentDescriptor(String dataflowName) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder.call(
                "spectrum.dataflow.loadCurrentSavedDescriptor",
                Parameter.eq(DATAFLOW_NAME, dataflowName)
        );

        Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);
        return query.execute().getOne();
    }

    /**
     * Delegates to doSaveCurrent, which overwrites the current saved version in place or creates
     * the dataflow on its first save.
     */
    @Transactional
    @Override
    public void saveCurrent(DataflowVersionDefinition dataflowVersionDefinition) {
        doSaveCurrent(dataflowVersionDefinition);
    }

    /**
     * Plain lookup by version id through the entity manager.
     */
    @Transactional
    @Override
    public DataflowVersionDefinition loadVersion(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        return entityManager.find(DataflowVersionDefinition.class, versionId);
    }

    /**
     * doAddVersion gives fresh ids to the definition and every nested part before persisting, so
     * the id returned here is the newly generated one and never an id the caller set.
     */
    @Transactional
    @Override
    public String addVersion(DataflowVersionDefinition dataflowVersionDefinition) {
        doAddVersion(dataflowVersionDefinition);

        return dataflowVersionDefinition.getId();
    }

    /**
     * Refuses to delete a version that any dataflow points at with an "exposed" or "currentSaved"
     * edge; otherwise removes its stage and report metadata, notifies dataflow persisters and
     * deletes the entity.
     */
    @Transactional
    @Override
    public void removeVersion(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        // One pattern counts incoming edges of either label from a dataflow vertex to this
        // version; a count of one or more means the version is still in use.
        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_DataflowVersion").vertexProperties(
                                Property.eq("id", versionId)
                        ).relatesTo(Direction.INCOMING, "n2", "exposed", "currentSaved"
                        ).vertex("n1", "platform_Dataflow")
                )
                .returnValue(Results.count().as(COUNT));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        if (result.getOne(COUNT, Long.class) > 0) {
            throw new DataflowPersistenceException("Cannot remove exposed or current saved version");
        }

        // The exposed flag is passed as false because exposed versions were already rejected
        // above; doRemoveDataflowVersion returns quietly if no version exists for the id.
        DataflowVersionDefinition dataflowVersionDefinition = loadVersion(versionId);
        doRemoveDataflowVersion(dataflowVersionDefinition,false);
    }

    /**
     * True when at least one dataflow vertex has an "exposed" edge to the version with this id.
     */
    @Transactional
    @Override
    public boolean isVersionExposed(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_DataflowVersion").vertexProperties(
                                Property.eq("id", versionId)
                        ).relatesTo(Direction.INCOMING, "n2", "exposed"
                        ).vertex("n1", "platform_Dataflow")
                )
                .returnValue(Results.count().as(COUNT));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        return (result.getOne(COUNT, Long.class) > 0);
    }

    /**
     * @param importedDataflow loaded dataflow from import
     * @return true if any external web service stage ports were renamed, false otherwise
     */
    @Transactional
    @Override
    public boolean adjustInputsForEWS(ImportedDataflow importedDataflow) {
        if (importedDataflow == null) {
            throw new IllegalArgumentException("importedDataflow cannot be null");
        }

        // Collects the name of every web service invoker definition in the graph; each name is
        // compared with the stage names of the imported dataflow.
        GraphStatement webServiceNamesQuery = graphStatementBuilder.match(
                        Criteria.match("n0", "externalwebservices_WebServiceInvokerDefinition")
                )
                .returnValue(Results.field("n0", "name").as("name"));

        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(webServiceNamesQuery);

        Iterator<Map<String, Object>> iterator = result.iterator();
        // With no invoker definitions there is nothing to compare against, so false is returned
        // and the imported dataflow is left untouched.
        if (iterator.hasNext()) {
            boolean resultPort = false;
            while (iterator.hasNext()) {
                Map<String, Object> results = iterator.next();
                String ewsName = (String) results.get("name");

                // For each invoker name, every stage whose stage name equals it is adjusted; a
                // stage matches at most once because names in the result are compared one at a
                // time.
                for (DataflowStageDefinition stage : importedDataflow.getDataflow().getStages()) {
                    if (stage.getStageName() != null && stage.getStageName().equals(ewsName)) {
                        for (DataflowInputPortDefinition port : stage.getInputPorts()) {
                            // An input port named exactly "Input" gets both its name and label
                            // changed to "input_port"; a port already called "input_port", or one
                            // with a null name, is skipped.
                            if ((port.getPortName() != null) && (port.getPortName().equals("Input"))) {
                                port.setPortName("input_port");
                                port.setLabel("input_port");
                                resultPort = true;
                            }
                        }
                        for (DataflowOutputPortDefinition port : stage.getOutputPorts()) {
                            // Output ports follow the same rule, so "Output" becomes "output_port"
                            // for both name and label.
                            if ((port.getPortName() != null) && (port.getPortName().equals("Output"))) {
                                port.setPortName("output_port");
                                port.setLabel("output_port");
                                resultPort = true;
                            }
                        }
                    }
                }
            }
            // True if at least one port was renamed for any invoker name; the renames are made on
            // the imported objects in memory and are not persisted here.
            return resultPort;
        } else {
            return false;
        }
    }

    /**
     * Deletes every version of the named dataflow, then its current saved version, then the
     * dataflow definition itself.
     */
    @Transactional
    @Override
    public void remove(String dataflowName) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        // Remove all versions of the dataflow before removing the dataflow itself
        GraphStatement graphStatement = graphStatementBuilder.call(
                "spectrum.version.loadVersions",
                Parameter.eq("entityName", dataflowName),
                Parameter.eq("entityType", EntityType.Dataflow.name())
        );

        // The named procedure lists version descriptors for an entity given by name and type, here
        // the Dataflow entity type.
        Query<VersionDescriptor> query = entityManager.createQuery(graphStatement, VersionDescriptor.class);

        // The exposed version id is read before anything is deleted so each removed version can
        // tell the persisters whether it was the exposed one.
        String exposedVersionId = findVersionId(dataflowName, "exposed");

        List<VersionDescriptor> result = query.execute().asList();
        // Each listed version is loaded and removed with its stage and report metadata; the
        // exposed flag is true only for the version whose id matches the exposed one.
        result.forEach(v -> {
            DataflowVersionDefinition dataflowVersionDefinition = loadVersion(v.getId());
            doRemoveDataflowVersion(dataflowVersionDefinition, v.getId().equals(exposedVersionId));
        });

        // The current saved version is handled separately with the exposed flag false; when
        // loadCurrent finds none, doRemoveDataflowVersion ignores the null.
        DataflowVersionDefinition currentSavedDataflowVersionDefinition = loadCurrent(dataflowName);
        doRemoveDataflowVersion(currentSavedDataflowVersionDefinition, false);

        // The dataflow definition is deleted by name last, after its versions have been removed.
        Delete deleteDataflow = entityManager.createStatementBuilder()
                .delete(DataflowDefinition.class)
                .where(StatementBuilder.eq("name", StatementBuilder.bindMarker()))
                .addParameter(dataflowName);

        entityManager.remove(deleteDataflow);
    }

    /**
     * True when the dataflow with this name has at least one outgoing "exposed" edge to a version
     * vertex.
     */
    @Transactional
    @Override
    public boolean isExposed(String entityName) {
        if (entityName == null) {
            throw new IllegalArgumentException("entityName cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Dataflow").vertexProperties(
                                Property.eq("name", entityName)
                        ).relatesTo(Direction.OUTGOING, "n2", "exposed"
                        ).vertex("n1", "platform_DataflowVersion")
                )
                .returnValue(Results.count().as(COUNT));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        return (result.getOne(COUNT, Long.class) > 0);
    }

    /**
     * Runs a named graph procedure with no parameters and maps its rows onto version definitions.
     */
    @Transactional
    @Override
    public List<DataflowVersionDefinition> listExposed() {
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.dataflow.listExposed");

        Query<DataflowVersionDefinition> query = entityManager.createQuery(graphStatement, DataflowVersionDefinition.class);
        return query.execute().asList();
    }

    /**
     * Same pattern as listExposed, but the rows are mapped onto exposed entity descriptors.
     */
    @Transactional
    @Override
    public List<ExposedEntityDescriptor> listExposedDescriptors() {
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.dataflow.listExposedDescriptors");

        Query<ExposedEntityDescriptor> query = entityManager.createQuery(graphStatement, ExposedEntityDescriptor.class);
        return query.execute().asList();
    }

    /**
     * Follows the "exposed" edge to a version id and loads that version, or returns null when the
     * dataflow has no exposed version.
     */
    @Transactional
    @Override
    public DataflowVersionDefinition loadExposed(String entityName) {
        if (entityName == null) {
            throw new IllegalArgumentException("entityId cannot be null");
        }

        String exposedVersionId = findVersionId(entityName, "exposed");
        return (exposedVersionId != null) ? entityManager.find(DataflowVersionDefinition.class, exposedVersionId) : null;
    }

    /**
     * Makes the given version the exposed one for its dataflow, replacing any earlier exposed
     * version and refreshing metadata on both sides.
     */
    @Transactional
    @Override
    public void expose(String versionId) {
        if (versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        // The owning dataflow is found through the incoming "version" edge; a version with no
        // owner cannot be exposed and throws.
        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_DataflowVersion").vertexProperties(
                                Property.eq("id", versionId)
                        ).relatesTo(Direction.INCOMING, "n2", "version"
                        ).vertex("n1", "platform_Dataflow")
                )
                .returnValue(Results.field("n1", "id").as("id"));

        Graph graph = graphProvider.getGraph();
        GraphResult result = graph.query(graphStatement);
        if (result.isEmpty()) {
            throw new DataflowPersistenceException("Unable to find dataflow for version: " + versionId);
        }

        String dataflowId = result.getOne("id", String.class);

        logger.debug("Exposed dataflow id: {}", dataflowId);

        // Deletes the dataflow's current "exposed" edge, if any, and returns the id of the version
        // it pointed at so that version's metadata can be cleaned up.
        graphStatement = graphStatementBuilder.match(
                    Criteria.match("n0", "platform_Dataflow").vertexProperties(
                            Property.eq("id", dataflowId)
                    ).relatesTo(Direction.OUTGOING, "n2", "exposed"
                    ).vertex("n1", "platform_DataflowVersion")
                )
                .delete(true, Results.alias("n2"))
                .returnValue(Results.field("n1", "id").as("id"));

        GraphResult graphResult = graph.execute(graphStatement);
        // Stage and report metadata of the previously exposed version are removed before the new
        // version's metadata is written further down.
        if (!graphResult.isEmpty()) {
            String oldExposedVersionId = graphResult.getOne("id", String.class);

            DataflowVersionDefinition oldExposedVersion = loadVersion(oldExposedVersionId);
            doRemoveDataflowStages(oldExposedVersion);
            doRemoveDataflowReports(oldExposedVersion);
        }

        // The exposing user's name is stored on the edge, with an empty string when no user is
        // logged in; the date is stored as epoch milliseconds.
        String currentUser = SecurityHelper.getInstance().getLoggedInUsername();
        relationshipManager.relate(
                DataflowDefinition.class,
                dataflowId,
                "exposed",
                DataflowVersionDefinition.class,
                versionId,
                RelationshipProperty.eq("exposedBy", currentUser != null ? currentUser : ""),
                RelationshipProperty.eq("exposedDate", new Date().getTime())
        );

        // Reloads the version and persists it with addMetadata and exposed both true: the version
        // edge is merged, no "currentSaved" edge is added, dataflow persisters get exposed set to
        // true and stage and report metadata are written again.
        DataflowVersionDefinition dataflowVersionDefinition = loadVersion(versionId);
        doPersistDataflowVersion(dataflowVersionDefinition, true, true);
    }

    /**
     * Removes the "exposed" edge of the named dataflow and clears the metadata that belonged to
     * the version it pointed at.
     */
    @Transactional
    @Override
    public void unexpose(String entityName) {
        if (entityName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        // The exposed version id must be read before the edge is deleted, because afterwards this
        // lookup would find nothing.
        String versionId = findVersionId(entityName, "exposed");

        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Dataflow").vertexProperties(
                                Property.eq("name", entityName)
                        ).relatesTo(Direction.OUTGOING, "n2", "exposed"
                        ).vertex("n1", "platform_DataflowVersion")
                )
                .delete(false, Results.alias("n2"));

        graphProvider.getGraph().execute(graphStatement);

        // Metadata work happens only when a version was exposed; dataflow persisters then get a
        // persist call with exposed set to false rather than a remove.
        if (versionId != null) {
            DataflowVersionDefinition dataflowVersionDefinition = loadVersion(versionId);
            doRemoveDataflowStages(dataflowVersionDefinition);
            doRemoveDataflowReports(dataflowVersionDefinition);

            callDataflowPersisters(dataflowVersionDefinition, false);
        }
    }

    /**
     * Runs a named graph procedure and maps every row onto a DataflowDescriptor.
     */
    @Transactional
    @Override
    public Collection<DataflowDescriptor> list() {
        GraphStatement graphStatement = graphStatementBuilder.call("spectrum.dataflow.listDescriptors");

        Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);
        return query.execute().asList();
    }

    /**
     * Follows the dataflow's "checkedOut" edge to a user account vertex and returns that account's
     * name, or null when the dataflow is not checked out.
     */
    @Transactional
    @Override
    public String getCheckedOutUser(String dataflowName) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Dataflow").vertexProperties(
                                Property.eq("name", dataflowName)
                        ).relatesTo(Direction.OUTGOING, "n2", "checkedOut"
                        ).vertex("n1", "platform_UserAccount")
                )
                .returnValue(Results.field("n1", "name").as("name"));

        GraphResult result = graphProvider.getGraph().query(graphStatement);
        if (!result.isEmpty()) {
            return result.getOne("name", String.class);
        }

        return null;
    }

    /**
     * Links the dataflow to the user account through a "checkedOut" edge; checking out again for
     * the same user is allowed, while a different user is rejected.
     */
    @Transactional
    @Override
    public void checkOut(String dataflowName, String user) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }
        if (user == null) {
            throw new IllegalArgumentException("user cannot be null");
        }

        // Example: a dataflow checked out to "a" and requested by "b" throws, while a second
        // request by "a" goes on to relate again.
        String checkedOutUser = getCheckedOutUser(dataflowName);
        if (checkedOutUser != null) {
            if (!checkedOutUser.equals(user)) {
                throw new PersistenceException("Dataflow [" + dataflowName + "] already checked out to " + checkedOutUser);
            }
        }

        // The dataflow must already exist, since its id is read from the loaded definition without
        // a null check.
        DataflowDefinition dataflowDefinition = load(dataflowName);

        // The user name given here is used as the id of the user account at the far end of the
        // edge.
        relationshipManager.relate(
                DataflowDefinition.class,
                dataflowDefinition.getId(),
                "checkedOut",
                UserAccount.class,
                user
        );
    }

    /**
     * Releases a check-out; without force only the user who holds it may release it.
     */
    @Transactional
    @Override
    public void checkIn(String dataflowName, boolean force) throws DataflowConfigurationException {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        String checkedOutUser = getCheckedOutUser(dataflowName);
        // A dataflow that is not checked out needs nothing done, so the call returns quietly.
        if (checkedOutUser == null) {
            return;
        }

        // Example: checked out to "a" while "b" is logged in throws unless force is true, in which
        // case the edge held by "a" is removed anyway.
        if (!force && !checkedOutUser.equals(SecurityHelper.getInstance().getLoggedInUsername())) {
            throw new DataflowConfigurationException("Dataflow currently checked out to " + checkedOutUser);
        }

        DataflowDefinition dataflowDefinition = load(dataflowName);
        // The edge is removed using the user name stored on it, not the name of the logged-in
        // user.
        relationshipManager.unrelate(
                DataflowDefinition.class,
                dataflowDefinition.getId(),
                "checkedOut",
                UserAccount.class,
                checkedOutUser
        );
    }

    /**
     * Lists stages bound to a server id, each paired with a descriptor of the dataflow version
     * that holds it.
     */
    @Transactional
    @Override
    public Collection<DataflowStage> listStages(String serverId) {
        if (serverId == null) {
            throw new IllegalArgumentException("serverId cannot be null");
        }

        // Starts at stage vertices with the server id and walks back over any number of "stage" or
        // "childDataflow" edges to a version that some dataflow points at with "currentSaved", so
        // stages inside nested child dataflows are also found.
        GraphStatement graphStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_DataflowStage").vertexProperties(
                                Property.eq("serverId", serverId)
                        ).relatesTo(Direction.INCOMING, "n1", Length.any(), "stage", "childDataflow"
                        ).vertex("n2", "platform_DataflowVersion")
                        .relatesTo(Direction.INCOMING, "n3", "currentSaved"
                        ).vertex("n4", "platform_Dataflow")

                )
                .returnValue(
                        Results.field("n0", "id").as("id"),
                        Results.field("n0", "stageId").as("stageId"),
                        Results.field("n0", "label").as("stageLabel"),
                        Results.field("n0", "stageName").as("stageName"),
                        Results.alias("n2").as("dataflow"),
                        Results.field("n0", "versions").as("versions"),
                        Results.alias("n3"),
                        Results.alias("n4")
                );

        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(graphStatement);

        Collection<DataflowStage> dataflowStages = new ArrayList<>();
        // Each result row becomes one DataflowStage built from the stage vertex fields and the
        // descriptor of the matched version.
        for (Map<String,Object> record : result) {
            String id = (String) record.get("id");

            String stageId = (String) record.get("stageId");
            String stageLabel = (String) record.get("stageLabel");
            String stageName = (String) record.get("stageName");

            // The matched version vertex is turned into a descriptor whose id is the name of the
            // dataflow that saves it as current.
            Vertex vertex = (Vertex) record.get("dataflow");
            DataflowDescriptor dataflowDescriptor = createDataflowDescriptor(vertex);

            DataflowStage dataflowStage = new DataflowStage(
                    id, serverId, stageLabel, stageName, stageId, dataflowDescriptor
            );

            dataflowStages.add(dataflowStage);
        }

        return dataflowStages;
    }

    /**
     * Collects the names of dataflows whose current saved or exposed version uses the named stage
     * type, optionally following subflows.
     */
    @Transactional
    @Override
    public Set<String> listConnectedDataflowNamesByStage(String stageName, boolean includeSubflows) {
        if (stageName == null) {
            throw new IllegalArgumentException("stageName cannot be null");
        }

        // Path: stage type vertex, over "stageType" to a stage instance, back over any number of
        // "stage" or "childDataflow" edges to a version, then over "currentSaved" or "exposed" to
        // a dataflow; versions of type Child are filtered out.
        GraphStatement statement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Stage").vertexProperties(
                                Property.eq("name", stageName)
                        ).relatesTo(Direction.OUTGOING, "n1", "stageType"
                        ).vertex("n2", "platform_DataflowStage"
                        ).relatesTo(Direction.INCOMING, "n3", Length.any(), "stage", "childDataflow"
                        ).vertex("n4", "platform_DataflowVersion"
                        ).relatesTo(Direction.INCOMING, "n6", "currentSaved", "exposed"
                        ).vertex("n5", "platform_Dataflow")
                )
                .where(
                        Operators.neq(Operands.field("n4", "type"), Operands.value(DataflowType.Child.toString()))
                )
                .returnValue(
                        Results.field("n5", "name").as("name")
                );

        Graph graph = graphProvider.getGraph();

        Set<String> dataflowNames = new HashSet<>();
        GraphAggregateResult result = graph.aggregateQuery(statement);

        // The set removes duplicates, since a dataflow whose current and exposed versions both use
        // the stage is matched twice.
        result.forEach(record -> dataflowNames.add((String) record.get("name")));

        // With includeSubflows, each found dataflow name is looked up again as a stage name, so
        // dataflows that embed it as a stage are added, and so on down the chain.
        if (includeSubflows) {
            // The loop runs over a copy because dataflowNames grows while the found names are
            // being walked.
            Set<String> subDataflowNames = new HashSet<>(dataflowNames);
            subDataflowNames.forEach(dataflowName -> {
                Set<String> subNames = listConnectedDataflowNamesByStage(dataflowName, true);
                dataflowNames.addAll(subNames);
            });
        }

        return dataflowNames;
    }

    /**
     * Runs a named graph procedure with the stage name and maps its rows onto dataflow
     * descriptors.
     */
    @Transactional
    @Override
    public Collection<DataflowDescriptor> listConnectedDataflowsByStage(String stageName) {
        if (stageName == null) {
            throw new IllegalArgumentException("stageName cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder.call(
                "spectrum.dataflow.listConnectedDescriptorsByStage",
                Parameter.eq("stageName", stageName)
        );

        Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);
        return query.execute().asList();
    }

    /**
     * Same pattern as listConnectedDataflowsByStage, keyed on a report template name.
     */
    @Transactional
    @Override
    public Collection<DataflowDescriptor> listConnectedDataflowsByReportTemplate(String reportTemplateName) {
        if (reportTemplateName == null) {
            throw new IllegalArgumentException("reportTemplateName cannot be null");
        }

        GraphStatement graphStatement = graphStatementBuilder.call(
                "spectrum.dataflow.listConnectedDescriptorsByReport",
                Parameter.eq("reportTemplateName", reportTemplateName)
        );

        Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);
        return query.execute().asList();
    }

    /**
     * Groups the stages bound to a server by the id of their dataflow descriptor, which
     * createDataflowDescriptor sets to the dataflow name.
     */
    @Transactional
    @Override
    public Map<String, Collection<RemoteServerStage>> listRemoteServerStages(String serverId) {
        if (serverId == null) {
            throw new IllegalArgumentException("serverId cannot be null");
        }

        Map<String, Collection<RemoteServerStage>> remoteServerStages = new HashMap<>();

        Collection<DataflowStage> dataflowStages = listStages(serverId);
        for (DataflowStage dataflowStage : dataflowStages) {
            // Example: two stages found in dataflow "A" give one entry "A" holding both stages in
            // the order listStages returned them.
            Collection<RemoteServerStage> stages = remoteServerStages.computeIfAbsent(
                    dataflowStage.getDataflow().getId(), k -> new ArrayList<>()
            );
            stages.add(new RemoteServerStage(dataflowStage.getStageName(), dataflowStage.getStageLabel()));
        }

        return remoteServerStages;
    }

    /**
     * Writes the given content as the dataflow's current saved version, either reusing the
     * existing current version id or creating the dataflow first.
     */
    private void doSaveCurrent(DataflowVersionDefinition dataflowVersionDefinition) {
        if (dataflowVersionDefinition == null) {
            throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
        }

        String dataflowName = dataflowVersionDefinition.getName();

        // The second match starts from the dataflow vertex bound by the first and follows its
        // "currentSaved" edge, so a row is returned only when both exist.
        GraphStatement idStatement = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Dataflow").vertexProperties(
                                Property.eq("name", dataflowName)
                        )
                )
                .match(
                        Criteria.match("n0", "platform_Dataflow").relatesTo(Direction.OUTGOING, "n2", "currentSaved"
                        ).vertex("n1", "platform_DataflowVersion")
                )
                .returnValue(
                        Results.field("n1", "id").as(DATAFLOW_VERSION_ID)
                );

        Graph graph = graphProvider.getGraph();
        GraphResult result = graph.query(idStatement);

        // No current saved version was found, so a dataflow definition with a random UUID is
        // persisted and the version gets its missing ids filled in before being persisted with its
        // edges.
        if (result.isEmpty()) {
            // New dataflow
            DataflowDefinition dataflowDefinition = new DataflowDefinition(UUID.randomUUID().toString(), dataflowName);
            entityManager.persist(dataflowDefinition);

            setIds(dataflowVersionDefinition);
            doPersistDataflowVersion(dataflowVersionDefinition, true, false);

        } else {
            // The existing current version id is reused, so the new content overwrites that
            // version instead of adding one.
            String id = result.getOne(DATAFLOW_VERSION_ID, String.class);

            DataflowVersionDefinition currentDataflowVersion = loadVersion(id);

            // Metadata of the content being replaced is removed first, so stages or reports
            // dropped from the new content do not stay registered with persisters.
            if (currentDataflowVersion != null) {
                doRemoveDataflowStages(currentDataflowVersion);
                doRemoveDataflowReports(currentDataflowVersion);
            }

            // The id is set before setIds runs, and setIds keeps ids that are already present, so
            // the top-level id stays the reused one.
            dataflowVersionDefinition.setId(id);
            setIds(dataflowVersionDefinition);
            doPersistDataflowVersion(dataflowVersionDefinition, true, false);
        }
    }

    /**
     * Persists a version and wires it to its dataflow; the callers use three flag pairs:
     * doSaveCurrent (true, false) adds "version" and "currentSaved" edges plus metadata,
     * doAddVersion (false, false) adds only the "version" edge, and expose (true, true) adds the
     * "version" edge plus metadata without "currentSaved".
     */
    private void doPersistDataflowVersion(
            DataflowVersionDefinition dataflowVersionDefinition, boolean addMetadata, boolean exposed)
    {
        // The entity is written first so that the version vertex matched by id below already
        // exists.
        entityManager.persist(dataflowVersionDefinition);

        // Add the new version to the dataflow relationship
        GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
        // Matches the dataflow by the version's name and the version by its id, carries both
        // forward and merges a "version" edge between them; this depends on the version's name
        // equalling its dataflow's name.
        GraphStatement graphStatement = graphStatementBuilder.match(
                Criteria.match("n0", "platform_Dataflow").vertexProperties(
                        Property.eq("name", dataflowVersionDefinition.getName())
                )
        )
        .match(
                Criteria.match("n1", "platform_DataflowVersion").vertexProperties(
                        Property.eq("id", dataflowVersionDefinition.getId())
                )
        )
        .with(
                Results.alias("n0"),
                Results.alias("n1")
        )
        .merge(
                "n0", "version", "n1");

        graphProvider.getGraph().execute(graphStatement);

        // Only a save of the working copy moves the "currentSaved" edge onto this version; added
        // versions and exposed versions leave it where it is.
        if (addMetadata && !exposed) {
            graphStatement = graphStatementBuilder.match(
                    Criteria.match("n0", "platform_Dataflow").vertexProperties(
                            Property.eq("name", dataflowVersionDefinition.getName())
                    )
            )
            .match(
                    Criteria.match("n1", "platform_DataflowVersion").vertexProperties(
                            Property.eq("id", dataflowVersionDefinition.getId())
                    )
            )
            .with(
                    Results.alias("n0"),
                    Results.alias("n1")
            )
            .merge(
                    "n0", "currentSaved", "n1");

            graphProvider.getGraph().execute(graphStatement);
        }

        // Dataflow persisters are told about every persisted version, with the exposed flag handed
        // through from the caller.
        callDataflowPersisters(dataflowVersionDefinition, exposed);

        // Stage and report metadata are written only when the caller asks for it, which excludes
        // versions added through addVersion.
        if (addMetadata) {
            doPersistDataflowStages(dataflowVersionDefinition);
            doPersistDataflowReports(dataflowVersionDefinition);
        }
    }

    /**
     * Sends a DataflowInfo built from the version's id, name and type, plus the exposed flag, to
     * every dataflow persister registered under "*"; a null list means none are registered.
     */
    @SystemMethod
    private void callDataflowPersisters(DataflowVersionDefinition dataflowVersionDefinition, boolean exposed) {
        List<MetadataPersister<DataflowInfo>> dataflowPersisters = platformMetadataConfigurationManager.getMetadataPersisters(
                DataflowInfo.class, "*");

        if (dataflowPersisters != null) {
            DataflowInfo dataflowInfo = new DataflowInfo(
                    dataflowVersionDefinition.getId(),
                    dataflowVersionDefinition.getName(),
                    dataflowVersionDefinition.getType(),
                    exposed
            );

            dataflowPersisters.forEach(
                    sp -> sp.persist(dataflowInfo)
            );
        }
    }

    /**
     * For each stage, handles any child dataflow first, then looks up the stage metadata and sends
     * a DataflowStageInfo to the persisters registered for that stage type name.
     */
    @SystemMethod
    private void doPersistDataflowStages(DataflowVersionDefinition dataflowVersionDefinition) {
        dataflowVersionDefinition.getStages()
                .forEach(

                        stage -> {
                            DataflowVersionDefinition childDataflow = stage.getChildDataflowVersionDefinition();
                            if (childDataflow != null) {
                                doPersistDataflowStages(childDataflow);
                            }

                            String stageTypeName = stage.getStageName();
                            // The stage interface in the info is null when no stage metadata
                            // exists for this type name.
                            StageMetadata stageMetadata = stageDescriptorProvider.getStage(stageTypeName);

                            List<MetadataPersister<DataflowStageInfo>> stagePersisters = platformMetadataConfigurationManager.getMetadataPersisters(
                                    DataflowStageInfo.class, stageTypeName);
                            if (stagePersisters != null) {
                                stagePersisters.forEach(
                                        sp -> sp.persist(
                                                new DataflowStageInfo(
                                                        stage.getId(),
                                                        stage.getStageName(),
                                                        stage.getSettings(),
                                                        stage.getOptions(),
                                                        stageMetadata != null ? stageMetadata.getStageInterface() : null,
                                                        stage.getServerId()
                                                )
                                        )
                                );
                            }
                        }
                );

        // Walks the stages again and calls itself for every stage that carries a child dataflow
        // version.
        dataflowVersionDefinition.getStages()
                .stream()

                .filter(
                        stage -> stage.getChildDataflowVersionDefinition() != null
                )
                .forEach(
                        stage -> doPersistDataflowStages(stage.getChildDataflowVersionDefinition())
                );
    }

    /**
     * Sends a DataflowReportInfo with the report id, template name and data source connection name
     * to every report persister, then descends into child dataflows.
     */
    @SystemMethod
    private void doPersistDataflowReports(DataflowVersionDefinition dataflowVersionDefinition) {
        if (dataflowVersionDefinition == null) {
            throw new IllegalArgumentException("dataflowVersionId cannot be null");
        }

        dataflowVersionDefinition.getReports().forEach(report -> {
            // Persisters are fetched under "*" for each report, so every registered report
            // persister sees every report.
            List<MetadataPersister<DataflowReportInfo>> reportPersisters = platformMetadataConfigurationManager.getMetadataPersisters(DataflowReportInfo.class,
                    "*");

            if (reportPersisters != null) {
                reportPersisters.forEach(
                        persister -> persister.persist(
                                new DataflowReportInfo(
                                        report.getId(),
                                        report.getReportTemplateName(),
                                        report.getDataSourceConnectionName()
                                )
                        )
                );
            }
        });

        // Child dataflow versions are visited after the top-level reports, so nested reports are
        // handled as well.
        dataflowVersionDefinition.getStages()
                .stream()
                .filter(
                        stage -> stage.getChildDataflowVersionDefinition() != null
                )
                .forEach(
                        stage -> doPersistDataflowReports(stage.getChildDataflowVersionDefinition())
                );
    }

    /**
     * Adds the given content as a new version: every id in it is replaced, so passing a loaded
     * version produces a copy instead of overwriting it.
     */
    private void doAddVersion(DataflowVersionDefinition dataflowVersionDefinition) {
        if (dataflowVersionDefinition == null) {
            throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
        }

        resetIds(dataflowVersionDefinition);
        // With addMetadata false the new version gets only its "version" edge and the dataflow
        // persister call, with no "currentSaved" edge and no stage or report metadata.
        doPersistDataflowVersion(dataflowVersionDefinition, false, false);
    }

    /**
     * Null is ignored so callers can pass the result of a lookup directly; otherwise stage
     * metadata, report metadata and dataflow persisters are handled before the entity is deleted.
     */
    private void doRemoveDataflowVersion(DataflowVersionDefinition dataflowVersionDefinition, boolean exposed) {
        if (dataflowVersionDefinition == null) {
            return;
        }

        doRemoveDataflowStages(dataflowVersionDefinition);
        doRemoveDataflowReports(dataflowVersionDefinition);

        callRemoveDataflowVersionPersisters(dataflowVersionDefinition, exposed);

        // The entity is deleted last because the cleanup steps above read stages and reports from
        // the in-memory definition.
        entityManager.remove(DataflowVersionDefinition.class, dataflowVersionDefinition.getId());
    }

    /**
     * Sends remove calls with a DataflowInfo to the dataflow persisters; unlike
     * callDataflowPersisters, these are fetched under the dataflow's name rather than "*".
     */
    @SystemMethod
    private void callRemoveDataflowVersionPersisters(DataflowVersionDefinition dataflowVersionDefinition, boolean exposed) {
        List<MetadataPersister<DataflowInfo>> dataflowPersisters = platformMetadataConfigurationManager.getMetadataPersisters(
                DataflowInfo.class, dataflowVersionDefinition.getName());

        DataflowInfo dataflowInfo = new DataflowInfo(
                dataflowVersionDefinition.getId(),
                dataflowVersionDefinition.getName(),
                dataflowVersionDefinition.getType(),
                exposed
        );

        dataflowPersisters.forEach(
                sp -> sp.remove(dataflowInfo)
        );
    }

    /**
     * Counterpart of doPersistDataflowStages: the same traversal, with remove called on each stage
     * persister instead of persist.
     */
    @SystemMethod
    private void doRemoveDataflowStages(DataflowVersionDefinition dataflowVersionDefinition) {
        dataflowVersionDefinition.getStages()
                .forEach(

                        stage -> {
                            DataflowVersionDefinition childDataflow = stage.getChildDataflowVersionDefinition();
                            if (childDataflow != null) {
                                doRemoveDataflowStages(childDataflow);
                            }

                            String stageTypeName = stage.getStageName();
                            // As when persisting, the stage interface in the info is null when the
                            // stage type has no metadata.
                            StageMetadata stageMetadata = stageDescriptorProvider.getStage(stageTypeName);

                            List<MetadataPersister<DataflowStageInfo>> stagePersisters = platformMetadataConfigurationManager.getMetadataPersisters(
                                    DataflowStageInfo.class, stageTypeName);
                            if (stagePersisters != null) {
                                stagePersisters.forEach(
                                        sp -> sp.remove(
                                                new DataflowStageInfo(
                                                        stage.getId(),
                                                        stage.getStageName(),
                                                        stage.getSettings(),
                                                        stage.getOptions(),
                                                        stageMetadata != null ? stageMetadata.getStageInterface() : null,
                                                        stage.getServerId()
                                                )
                                        )
                                );
                            }
                        }
                );

        // Second pass over the stages, calling itself for every child dataflow version.
        dataflowVersionDefinition.getStages()
                .stream()

                .filter(
                        stage -> stage.getChildDataflowVersionDefinition() != null
                )
                .forEach(
                        stage -> doRemoveDataflowStages(stage.getChildDataflowVersionDefinition())
                );
    }

    /**
     * Counterpart of doPersistDataflowReports: each report persister gets a remove call, then
     * child dataflows are visited.
     */
    @SystemMethod
    private void doRemoveDataflowReports(DataflowVersionDefinition dataflowVersionDefinition) {
        dataflowVersionDefinition.getReports().forEach(report -> {
            List<MetadataPersister<DataflowReportInfo>> reportPersisters = platformMetadataConfigurationManager.getMetadataPersisters(
                    DataflowReportInfo.class, "*");

            if (reportPersisters != null) {
                reportPersisters.forEach(
                        persister -> persister.remove(
                                new DataflowReportInfo(
                                        report.getId(),
                                        report.getReportTemplateName(),
                                        report.getDataSourceConnectionName()
                                )
                        )
                );
            }
        });

        dataflowVersionDefinition.getStages()
                .stream()

                .filter(
                        stage -> stage.getChildDataflowVersionDefinition() != null
                )
                .forEach(
                        stage -> doRemoveDataflowReports(stage.getChildDataflowVersionDefinition())
                );
    }

    /**
     * Returns the id of the version that the named dataflow points at through an edge labelled by
     * type, such as "currentSaved" or "exposed", or null when there is no such edge.
     */
    private String findVersionId(String dataflowName, String type) {
        if (dataflowName == null) {
            throw new IllegalArgumentException("dataflowName cannot be null");
        }

        GraphStatement versionIdQuery = graphStatementBuilder.match(
                        Criteria.match("n0", "platform_Dataflow").vertexProperties(
                                Property.eq("name", dataflowName)
                        ).relatesTo(Direction.OUTGOING, "n1", type
                        ).vertex("n2", "platform_DataflowVersion")
                )
                .returnValue(
                        Results.field("n2", "id").as("id")
                );


        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(versionIdQuery);

        Iterator<Map<String, Object>> iterator = result.iterator();
        // No row means the dataflow is missing or has no edge of this label.
        if (!iterator.hasNext()) {
            return null;
        }

        // Only the id of the first row is returned.
        Map<String, Object> results = result.iterator().next();
        return (String) results.get("id");
    }

    /**
     * Builds a descriptor from a version vertex; its id is the name of the dataflow that points at
     * the vertex with "currentSaved", and stays unset when there is no such dataflow.
     */
    private DataflowDescriptor createDataflowDescriptor(Vertex vertex) {
        DataflowDescriptor dataflowDescriptor = new DataflowDescriptor();

        Vertex dataflowVertex = vertex.getVertex("currentSaved", Direction.INCOMING);
        if (dataflowVertex != null) {
            dataflowDescriptor.setId((String)dataflowVertex.getProperty("name"));
        }

        String typeString = (String) vertex.getProperty("type");
        // valueOf throws when the stored type string is null or names no DataflowType constant.
        DataflowType type = DataflowType.valueOf(typeString);
        dataflowDescriptor.setType(type);
        dataflowDescriptor.setIcon((String) vertex.getProperty("icon"));
        dataflowDescriptor.setCreatedBy((String) vertex.getProperty("createdBy"));

        // Both date properties are cast to primitive long, so each must be present as a Long
        // holding epoch milliseconds.
        long createdDateLong = (long) vertex.getProperty("createdDate");
        dataflowDescriptor.setCreatedDate(new Date(createdDateLong));

        dataflowDescriptor.setLastModifiedBy((String) vertex.getProperty("lastModifiedBy"));

        long lastModifiedDateLong = (long) vertex.getProperty("lastModifiedDate");
        dataflowDescriptor.setLastModifiedDate(new Date(lastModifiedDateLong));

        Boolean publishedValue = (Boolean) vertex.getProperty("published");
        // A missing "published" property counts as not exposed.
        dataflowDescriptor.setExposed((publishedValue != null) ? publishedValue : false);

        return dataflowDescriptor;
    }

    /**
     * Replaces every id in the version tree with a new random UUID, whether or not one was set:
     * version, stages and their ports, channels, dataflow inputs and outputs with their paired
     * ports, reports and report inputs, recursing into child dataflows.
     */
    private void resetIds(DataflowVersionDefinition dataflowVersionDefinition) {
        dataflowVersionDefinition.setId(UUID.randomUUID().toString());

        dataflowVersionDefinition.getStages().forEach(stage -> {
            stage.setId(UUID.randomUUID().toString());
            stage.getInputPorts().forEach(port -> port.setId(UUID.randomUUID().toString()));
            stage.getOutputPorts().forEach(port -> port.setId(UUID.randomUUID().toString()));
            DataflowVersionDefinition childDataflow = stage.getChildDataflowVersionDefinition();
            if (childDataflow != null) {
                resetIds(childDataflow);
            }

        });

        dataflowVersionDefinition.getChannels().forEach(channel -> channel.setId(UUID.randomUUID().toString()));

        dataflowVersionDefinition.getInputs().forEach(port -> {
            port.setId(UUID.randomUUID().toString());
            // Each dataflow input is paired with an output port, which gets its own new id here.
            port.getOutputPort().setId(UUID.randomUUID().toString());
        });

        dataflowVersionDefinition.getOutputs().forEach(port -> {
            port.setId(UUID.randomUUID().toString());
            // Likewise each dataflow output's paired input port gets a new id.
            port.getInputPort().setId(UUID.randomUUID().toString());
        });

        dataflowVersionDefinition.getReports().forEach(report -> {
            report.setId(UUID.randomUUID().toString());
            report.getReportInputs().forEach(input -> input.setId(UUID.randomUUID().toString()));
        });
    }

    /**
     * Fills in only the ids that are null and keeps the rest, so ids already stored stay stable
     * across repeated saves of the current version.
     */
    private void setIds(DataflowVersionDefinition dataflowVersionDefinition) {
        if (dataflowVersionDefinition.getId() == null) {
            dataflowVersionDefinition.setId(UUID.randomUUID().toString());
        }

        dataflowVersionDefinition.getStages().forEach(stage -> {
            if (stage.getId() == null) {
                stage.setId(UUID.randomUUID().toString());
            }
            stage.getInputPorts().forEach(port -> {
                if (port.getId() == null) {
                    port.setId(UUID.randomUUID().toString());
                }
            });
            stage.getOutputPorts().forEach(port -> {
                if (port.getId() == null) {
                    port.setId(UUID.randomUUID().toString());
                }
            });
            DataflowVersionDefinition childDataflow = stage.getChildDataflowVersionDefinition();
            if (childDataflow != null) {
                // Child dataflow versions are filled in the same way, keeping any ids they already
                // have.
                setIds(childDataflow);
            }
        });

        dataflowVersionDefinition.getChannels().forEach(channel -> {
            if (channel.getId() == null) {
                channel.setId(UUID.randomUUID().toString());
            }
        });

        dataflowVersionDefinition.getInputs().forEach(port -> {
            if (port.getId() == null) {
                port.setId(UUID.randomUUID().toString());
            }
            // A paired port that is null is skipped, and one that already has an id keeps it.
            if ((port.getOutputPort() != null) && (port.getOutputPort().getId() == null)) {
                port.getOutputPort().setId(UUID.randomUUID().toString());
            }
        });

        dataflowVersionDefinition.getOutputs().forEach(port -> {
            if (port.getId() == null) {
                port.setId(UUID.randomUUID().toString());
            }
            if ((port.getInputPort() != null && port.getInputPort().getId() == null)) {
                port.getInputPort().setId(UUID.randomUUID().toString());
            }
        });

        dataflowVersionDefinition.getReports().forEach(report -> {
            if (report.getId() == null) {
                report.setId(UUID.randomUUID().toString());
            }

            // Report inputs follow the same rule, getting a new id only when theirs is null.
            report.getReportInputs().forEach(input -> {
                if (input.getId() == null) {
                    input.setId(UUID.randomUUID().toString());
                }
            });
        });
    }
}
