package com.pb.spectrum.platform.server.config.core.stage.persistence;

import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;

/**
 * Persistence manager for the StageTypeDefinition class
 * that is used when storing the stage definition
 * information in the database
 * <p>
 * It needs to:
 * <p>
 * 1. save/persist the stage definition information to the database
 * <p>
 * 2. retrieve the stage definition information from the database
 */
public interface StagePersistenceManager {

    /**
     * Method needs to persist or save a "StageTypeDefinition"
     * @param stageTypeDefinition StageDefinition class
     */
    public void save(StageTypeDefinition stageTypeDefinition);

    /**
     * Delete a stage type definition from the db
     * @param stageName Stage type name
     */
    public void delete(String stageName);

    /**
     * Load StageTypeDefinition using stage name
     * @param stageName Stage type name
     * @return StageTypeDefinition
     */
    public StageTypeDefinition load(String stageName);

    /**
     * Get the stage Id of the stage
     * @param stageName Stage type name
     * @return the stage Id
     */
    public String getStageId(String stageName);
}
