/*
 * Records the files a job activity reads or writes as graph entities. For each input or output
 * location backed by a stream data source, save finds or creates an ActivityFileItem keyed by the
 * file's absolute path. It then links the activity definition and a cached file-server connection
 * to that item. Remove drops only the activity link. Both entry points finish with cleanUp, which
 * deletes every file item that no activity links to, so an item lasts only while some activity
 * references it.
 */
package com.pb.spectrum.platform.server.config.core.processflow.persistence.persister.model;

import com.g1.dcg.activity.ActivityLocation;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.core.connection.impl.PersistentResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowPersistenceConstants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class JobActivityDataSourceManager {
    public static final String PROCESS_FLOW_ACTIVITY = ProcessFlowPersistenceConstants.PROCESS_FLOW_ACTIVITY_LABEL;
    /**
     * Used as both the node label and the query alias in cleanUp. The two names below are the
     * relationship types that save writes.
     */
    public static final String DATA_SOURCE_ITEM = "platform_ActivityFileItem";
    public static final String FROM_DATA_SOURCE = "fromActivityFileItem";
    public static final String DATA_SOURCE_CONNECTION = "dataSourceConnection";

    private static final Logger logger = LoggerFactory.getLogger(JobActivityDataSourceManager.class);

    private EntityManager entityManager;

    private RelationshipManager relationshipManager;

    private GraphStatementBuilder graphStatementBuilder;

    private GraphProvider graphProvider;

    /**
     * Cached file-server connection. It stays null until getConnection finds a match, and after
     * that it is reused for the life of this instance.
     */
    private PersistentResourceConnectionDefinition remoteConnection = null;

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

    @Transactional
    public void start() {
        // save and remove look file items up by this registered class.
        entityManager.registerEntity(ActivityFileItem.class);
    }

    @Transactional
    public void persist(ProcessFlowActivityInfo config) {
        logger.debug("Persist :" + config.getId());

        try {
            for (ActivityLocation activityLocation : config.getInputLocations()) {
                save(activityLocation, config);
            }
            for (ActivityLocation activityLocation : config.getOutputLocations()) {
                save(activityLocation, config);
            }

            // cleanUp also runs after saving, so it sweeps unlinked file items anywhere in the
            // graph, not just those of this activity.
            cleanUp();
        } catch (Exception e) {
            logger.error("Error persist activity metadata", e);
        }
    }

    @Transactional
    public void remove(ProcessFlowActivityInfo config) {
        logger.debug("Remove :" + config.getId());

        try {
            for (ActivityLocation activityLocation : config.getInputLocations()) {
                remove(activityLocation, config);
            }

            for (ActivityLocation activityLocation : config.getOutputLocations()) {
                remove(activityLocation, config);
            }

            // Removal only unlinks, so this call is what deletes a file item once its last
            // activity is gone.
            cleanUp();
        } catch (Exception e) {
            logger.error("Error persist activity metadata", e);
        }

    }

    private void save(ActivityLocation activityLocation, ProcessFlowActivityInfo config) throws MalformedURLException, UnsupportedEncodingException {
        // The Object cast lets instanceof compile whatever static type getLocation declares. Null
        // locations and locations of other kinds are skipped silently.
        if (activityLocation.getLocation() != null && (Object) activityLocation.getLocation() instanceof StreamDataSourceLocation) {
            StreamDataSourceLocation location = (StreamDataSourceLocation) (Object) activityLocation.getLocation();
            // The URL path is percent-decoded first, so file:/data/in%20put.csv gives /data/in
            // put.csv and the name in put.csv. URLDecoder also turns a literal + into a space.
            File file = new File(URLDecoder.decode(location.url().getPath(), "UTF-8"));
            String filePath = file.getAbsolutePath();
            String fileName = file.getName();

            // Because the absolute path is the key, activities naming the same file share one
            // item, and only the first activity's location name is stored.
            ActivityFileItem newActivityFileItem = entityManager.find(ActivityFileItem.class, filePath);

            if (newActivityFileItem == null) {
                newActivityFileItem = new ActivityFileItem(filePath, fileName, activityLocation.getName());
                newActivityFileItem = entityManager.persist(newActivityFileItem);
            }

            ProcessFlowActivityDefinition processFlowActivityDefinition = entityManager.find(ProcessFlowActivityDefinition.class, config.getId());

            relationshipManager.relate(processFlowActivityDefinition, FROM_DATA_SOURCE, newActivityFileItem);
            // relate is called again on every save of the same item. getConnection returns null
            // when no connection with that name exists.
            relationshipManager.relate(getConnection(), DATA_SOURCE_CONNECTION, newActivityFileItem);
        }
    }

    private void remove(ActivityLocation activityLocation, ProcessFlowActivityInfo config) throws MalformedURLException, UnsupportedEncodingException {
        if (activityLocation.getLocation() != null && (Object) activityLocation.getLocation() instanceof StreamDataSourceLocation) {
            StreamDataSourceLocation location = (StreamDataSourceLocation) (Object) activityLocation.getLocation();

            String filePath = new File(URLDecoder.decode(location.url().getPath(), "UTF-8")).getAbsolutePath();

            ActivityFileItem activityFileItem = entityManager.find(ActivityFileItem.class, filePath);
            ProcessFlowActivityDefinition processFlowActivityDefinition = entityManager.find(ProcessFlowActivityDefinition.class, config.getId());

            // Nothing is unlinked unless both the file item and the activity definition are found.
            // The connection link is not touched here.
            if (activityFileItem != null && processFlowActivityDefinition != null) {
                relationshipManager.unrelate(processFlowActivityDefinition, FROM_DATA_SOURCE, activityFileItem);
            }
        }
    }


    // cleanup the dangling data sources
    private void cleanUp() {
        // Matches every file item with no fromActivityFileItem relationship in either direction,
        // whatever other links it has, and deletes it.
        GraphStatement delete = graphStatementBuilder
                .match(Criteria.match(DATA_SOURCE_ITEM, DATA_SOURCE_ITEM))
                .where(Operators.not(
                        Operators.hasRelationship(Operands.alias(DATA_SOURCE_ITEM),
                                FROM_DATA_SOURCE, Direction.BOTH)))
                .delete(true, Results.alias(DATA_SOURCE_ITEM));

        graphProvider.getGraph().execute(delete);
    }

    private PersistentResourceConnectionDefinition getConnection() {
        // Looks the connection up by name only when nothing is cached and takes the first result.
        // If nothing matches, the cache stays null and the query runs again on the next call.
        if (remoteConnection == null) {
            Select select = entityManager.createStatementBuilder()
                    .select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.eq("name", "pb.fileservers.file.name"));
            Query<PersistentResourceConnectionDefinition> resourceConnectionQuery =
                    entityManager.createQuery(select);
            List<PersistentResourceConnectionDefinition> resourceConnectionDefinitions = resourceConnectionQuery.execute()
                    .asList();
            if (resourceConnectionDefinitions != null && resourceConnectionDefinitions.size() > 0) {
                remoteConnection = resourceConnectionDefinitions.get(0);
            }
        }

        return remoteConnection;
    }
}
