/*
 * Stores and looks up activity type definitions through two channels: the entity manager for save,
 * delete and load by name, and a graph query over vertices with the activity label for resolving
 * ids by name. start must run before the first save, delete or load so the definition class is
 * registered with the entity manager. On save, a definition without an id takes the id of an
 * existing vertex with the same name, so a definition saved again under a known name keeps that
 * name's id. Only when no vertex matches does it get a fresh random UUID. All four interface
 * operations run inside a Spring transaction.
 */
package com.pb.spectrum.platform.server.config.core.activity.persistence.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.core.activity.persistence.ActivityPersistenceManager;

import java.util.List;
import java.util.UUID;

import org.springframework.transaction.annotation.Transactional;

public class ActivityPersistenceManagerImpl implements ActivityPersistenceManager {

    /**
     * Vertex label that the graph queries match on, together with the name field.
     */
    private static final String ACTIVITY_LABEL = "platform_Activity";
    /**
     * Alias that binds the matched vertex, so the where and return clauses can refer to its
     * fields.
     */
    private static final String ALIAS0 = "n0";
    private static final String NAME = "name";
    private static final String ID = "id";

    /**
     * Collaborators are injected through setters and none is checked for null, so each must be set
     * before start or any query.
     */
    private EntityManager entityManager;
    private GraphProvider graphProvider;
    private GraphStatementBuilder graphStatementBuilder;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    /**
     * Registers the definition class with the entity manager; call once before save, delete or
     * load.
     */
    public void start() {
        entityManager.registerEntity(ActivityTypeDefinition.class);
    }

    @Override
    @Transactional
    public void save(ActivityTypeDefinition activityTypeDefinition) {
        // Only definitions without an id are resolved here; one that already carries an id is
        // persisted as is.
        if (activityTypeDefinition.getId() == null) {
            GraphStatement graphStatement = graphStatementBuilder.match(new VertexCriteria[]{Criteria.match(ALIAS0,
                    new String[]{ACTIVITY_LABEL})})
                    .where(Operators.eq(Operands.field(ALIAS0, NAME), Operands.value(activityTypeDefinition.getName())))
                    .returnValue(new Result[]{Results.field(ALIAS0, ID).as(ID)});
            // Runs the graph match for vertices with the activity label whose name equals the
            // definition's name, returning their id column.
            GraphResult result = graphProvider.getGraph().query(graphStatement);
            if (!result.isEmpty()) {
                // Reuses the existing id: a second save of a definition named X picks up the id
                // stored for X by the first save.
                String id = result.getOne(ID, String.class);
                activityTypeDefinition.setId(id);
            } else {
                activityTypeDefinition.setId(UUID.randomUUID().toString());
            }
        }
        // Persisting happens in every case, after the id has been settled.
        entityManager.persist(activityTypeDefinition);
    }

    @Override
    @Transactional
    public void delete(String activityName) {
        // A null name is rejected before any statement is built.
        if (activityName == null) {
            throw new IllegalArgumentException("activityName cannot null");
        }
        // Deletes rows whose name equals the argument; the name is passed as a bound parameter
        // rather than concatenated into the statement.
        Delete delete = entityManager.createStatementBuilder()
                .delete(ActivityTypeDefinition.class)
                .where(StatementBuilder.eq(NAME, StatementBuilder.bindMarker())).addParameter(activityName);
        entityManager.remove(delete);
    }

    @Override
    @Transactional
    public ActivityTypeDefinition load(String activityName) {
        if (activityName == null) {
            throw new IllegalArgumentException("activityName cannot null");
        }
        Select select = entityManager.createStatementBuilder()
                .select(ActivityTypeDefinition.class)
                .where(StatementBuilder.eq(NAME, StatementBuilder.bindMarker()))
                .addParameter(activityName);
        Query<ActivityTypeDefinition> query = entityManager.createQuery(select);
        List<ActivityTypeDefinition> activities = query.execute().asList();
        // Returns the first match; when no row has that name the method falls through to null.
        if (activities.size() > 0) {
            return activities.get(0);
        } else if (activities.size() > 1) {
            throw new IllegalStateException("More than one instance of stage found: " + activityName);
        }
        return null;
    }

    @Override
    @Transactional
    public String getActivityId(String activityName) {
        if (activityName == null) {
            throw new IllegalArgumentException("activityName cannot be null");
        }
        // Same graph match as in save, but the id found is returned directly, with no fallback to
        // a new UUID.
        GraphStatement graphStatement = graphStatementBuilder.match(new VertexCriteria[]{Criteria.match(ALIAS0,
                new String[]{ACTIVITY_LABEL})})
                .where(Operators.eq(Operands.field(ALIAS0, NAME),
                        Operands.value(activityName)))
                .returnValue(new Result[]{Results.field(ALIAS0, "id").as(ID)});
        GraphResult graphResult = graphProvider.getGraph().query(graphStatement);
        return graphResult.getOne(ID, String.class);
    }

}
