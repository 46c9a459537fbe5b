package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.platform.server.common.validation.ValidationResults;

import java.util.Collection;
import java.util.Map;

/**
 * Access to dataflows by name: the current saved version, whether one is exposed, validation,
 * updates, the stages bound to a remote server, and registration of dataflow templates.
 */
public interface DataflowConfigurationProvider {

    /**
     * @return the current saved version of the dataflow, or null when there is none
     */
    DataflowVersionDefinition getDataflow(String dataflowName);

    /**
     * @return the stages of current saved dataflows that run on the server, by dataflow name;
     *         empty when there are none
     */
    Map<String, Collection<RemoteServerStage>> getRemoteServerStages(String serverId);

    /**
     * Asks whether the named dataflow has an exposed version.
     */
    boolean isDataFlowExposed(String dataflowName) throws DataflowConfigurationException;

    /**
     * Problems come back in the results; unlike the update and register methods, no checked
     * exception is declared.
     */
    ValidationResults validateDataflow(DataflowVersionDefinition dataflow);

    /**
     * Replaces the current saved version of the dataflow of that name.
     *
     * @param requiresCheckout whether the current user must hold the dataflow checked out
     */
    void updateDataflow(DataflowVersionDefinition dataflow, boolean requiresCheckout)
            throws DataflowConfigurationException;

    /**
     * Makes the template available for new dataflows; a template name can be registered once.
     */
    void register(DataflowTemplateConfiguration dataflowTemplateConfiguration) throws DataflowConfigurationException;
}
