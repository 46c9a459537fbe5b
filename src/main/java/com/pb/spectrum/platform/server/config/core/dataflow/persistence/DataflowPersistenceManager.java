package com.pb.spectrum.platform.server.config.core.dataflow.persistence;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.RemoteServerStage;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowStage;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.exposure.persistence.ExposurePersistenceProvider;
import com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceProvider;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Stores dataflows and their versions in the graph store. A dataflow is addressed by its name;
 * it has one current saved version, at most one exposed version and any number of committed
 * versions, and may be checked out to one user.
 */
public interface DataflowPersistenceManager extends
        VersionPersistenceProvider<DataflowVersionDefinition>,
        ExposurePersistenceProvider<DataflowVersionDefinition> {

    /**
     * Dataflows are addressed by name, so this and the other name-keyed methods take a dataflow's
     * name, not a version id.
     */
    boolean exists(String dataflowName);

    /**
     * @return the stored dataflow, or null when there is none of that name
     */
    DataflowDefinition load(String dataflowName);

    /**
     * Stores the dataflow under its name; an existing dataflow of that name keeps its id.
     *
     * @return the id of the stored dataflow
     * @throws DataflowPersistenceException if a dataflow of that name exists with another id
     */
    String save(DataflowDefinition dataflowDefinition);

    /**
     * @return the current saved version, or null when the dataflow has none
     */
    DataflowVersionDefinition loadCurrent(String dataflowName);

    /**
     * @return the id of the current saved version, or null when the dataflow has none
     */
    String findCurrentSavedVersionId(String dataflowName);

    /**
     * Keyed by the dataflow's name, like loadCurrent, but returns the dataflow's descriptor rather
     * than a version body.
     */
    DataflowDescriptor loadCurrentDescriptor(String dataflowName);

    /**
     * Saves the version as the current saved version of the dataflow of its name, making the
     * dataflow when there is none.
     */
    void saveCurrent(DataflowVersionDefinition dataflowVersionDefinition);

    /**
     * Unlike most methods here, this takes a version id, not a dataflow name. At most one version
     * of a dataflow is exposed.
     */
    boolean isVersionExposed(String versionId);

    /**
     * Renames the default ports of external web service stages in an imported dataflow to the
     * names those stages use.
     *
     * @return whether any port was renamed
     */
    boolean adjustInputsForEWS(ImportedDataflow importedDataflow);

    /**
     * Removes the dataflow with all its versions.
     */
    void remove(String dataflowName);

    /**
     * Returns descriptors, not definitions, for the stored dataflows.
     */
    Collection<DataflowDescriptor> list();

    /**
     * @return the name of the user who has the dataflow checked out, or null
     */
    String getCheckedOutUser(String dataflowName);

    /**
     * @throws com.pb.spectrum.api.persistence.PersistenceException if another user has it checked
     *         out
     */
    void checkOut(String dataflowName, String user);

    /**
     * @param force whether to check it in even when another user has it checked out
     */
    void checkIn(String dataflowName, boolean force) throws DataflowConfigurationException;

    /**
     * @return the stages of current saved dataflows that run on the server
     */
    Collection<DataflowStage> listStages(String serverId);

    /**
     * @param includeSubflows whether to add, again and again, the dataflows that use a found
     *        dataflow as a stage
     * @return the names of the dataflows whose current saved or exposed version uses the stage
     */
    Set<String> listConnectedDataflowNamesByStage(String stageName, boolean includeSubflows);

    /**
     * Like listConnectedDataflowNamesByStage, but returns descriptors rather than names.
     */
    Collection<DataflowDescriptor> listConnectedDataflowsByStage(String stageName);

    /**
     * The report template is addressed by its name, as dataflows are.
     */
    Collection<DataflowDescriptor> listConnectedDataflowsByReportTemplate(String reportTemplateName);

    /**
     * @return the stages that run on the server, by the name of their dataflow
     */
    Map<String, Collection<RemoteServerStage>> listRemoteServerStages(String serverId);
}
