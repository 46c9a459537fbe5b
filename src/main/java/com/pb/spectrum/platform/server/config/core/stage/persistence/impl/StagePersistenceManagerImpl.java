/*
 * Stores StageTypeDefinition entities through the entity manager and looks up stage ids in the
 * graph. When a definition has no id, save gives it the id of an existing platform_Stage vertex
 * with the same name, or else a fresh random UUID, and then persists it. Saving a stage again by
 * name therefore keeps the id already held in the graph. delete and load bind the stage name into
 * entity-manager statements, while getStageId queries the graph directly using the injected
 * statement builder.
 */
package com.pb.spectrum.platform.server.config.core.stage.persistence.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.core.stage.persistence.StagePersistenceManager;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is responsible for storing the stage definition information
 * (StageTypeDefinition class) to the database.
 */
public class StagePersistenceManagerImpl implements StagePersistenceManager {
   private static final Logger logger = LoggerFactory.getLogger(StagePersistenceManagerImpl.class);
   /**
    * The label and property names must match the ones used for stage vertices in the graph;
    * StageConfigurationManagerImpl matches stages with the same "platform_Stage" label and "name"
    * property.
    */
   private static final String STAGE_LABEL = "platform_Stage";
   private static final String ALIAS0 = "n0";
   private static final String ID = "id";
   private static final String NAME = "name";
    
    private EntityManager entityManager;
    private GraphProvider graphProvider;
    /**
     * The one builder set through setGraphStatementBuilder serves both graph lookups, in save and
     * in getStageId.
     */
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

    public void start() {
        // Registers the entity type that save, delete and load later pass to the entity manager.
        entityManager.registerEntity(StageTypeDefinition.class);
    }

    @Override
    @Transactional
    public void save(StageTypeDefinition stageTypeDefinition) {
        logger.debug("Stage saved: {}", stageTypeDefinition.getName());
        // A definition that already has an id skips the graph lookup and is persisted with that id
        // unchanged.
        if (stageTypeDefinition.getId() == null) {
            // Reuse the id of an existing stage vertex with the same name, otherwise generate a new one
            GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match(ALIAS0, STAGE_LABEL))
                .where(Operators.eq(Operands.field(ALIAS0, NAME), Operands.value(stageTypeDefinition.getName())))
                .returnValue(Results.field(ALIAS0, ID).as(ID));
            GraphResult result = graphProvider.getGraph().query(graphStatement);
            if (!result.isEmpty()) {
                String id = result.getOne(ID, String.class);
                stageTypeDefinition.setId(id);
            } else {
                // A random UUID in its standard text form: 36 characters, five hyphen-separated
                // hex groups.
                stageTypeDefinition.setId(UUID.randomUUID().toString());
            }
        }
    	entityManager.persist(stageTypeDefinition);
    }

    @Override
    @Transactional
    public void delete(String stageName) {
        if (stageName == null) {
            throw new IllegalArgumentException("stageName cannot null");
        }

        logger.debug("Stage deleted: {}", stageName);
        // Removes every definition whose name equals stageName; the name is passed as a bound
        // parameter, not spliced into the statement.
        Delete delete = entityManager.createStatementBuilder().delete(StageTypeDefinition.class).where(StatementBuilder.eq("name", StatementBuilder.bindMarker())).addParameter(stageName);
        entityManager.remove(delete);
    }

    @Override
    @Transactional
    public StageTypeDefinition load(String stageName) {
        if (stageName == null) {
            throw new IllegalArgumentException("stageName cannot null");
        }

        // Selects by name the same way delete does; the result is taken with getOne.
        Select select = entityManager.createStatementBuilder().select(StageTypeDefinition.class).where(StatementBuilder.eq("name", StatementBuilder.bindMarker())).addParameter(stageName);
        Query<StageTypeDefinition> query = entityManager.createQuery(select);
        return query.execute().getOne();
    }

    @Override
    @Transactional
    public String getStageId(String stageName) {
        if (stageName == null) {
            throw new IllegalArgumentException("stageName cannot be null");
        }
        // Same query as the id lookup in save: finds platform_Stage vertices whose name equals
        // stageName and returns their id property under the key "id".
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match(ALIAS0, STAGE_LABEL))
            .where(Operators.eq(Operands.field(ALIAS0, NAME), Operands.value(stageName)))
            .returnValue(Results.field(ALIAS0, ID).as(ID));
        GraphResult graphResult = graphProvider.getGraph().query(graphStatement);
        return graphResult.getOne(ID, String.class);
    }
    
}
