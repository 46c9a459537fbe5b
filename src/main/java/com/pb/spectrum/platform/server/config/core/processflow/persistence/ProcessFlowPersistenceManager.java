/*
 * Storage contract for process flows, built on the generic version and exposure providers for
 * ProcessFlowVersionDefinition. Its methods cover existence checks and lookups by id, saving a
 * whole definition, loading and saving the current version, a check-out and check-in pair keyed by
 * id, and listings of connected versions. Several reads come in two forms: full definitions and
 * lighter descriptors.
 */
package com.pb.spectrum.platform.server.config.core.processflow.persistence;

import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.exposure.persistence.ExposurePersistenceProvider;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowDescriptor;
import com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceProvider;

import java.util.Collection;
import java.util.List;

public interface ProcessFlowPersistenceManager extends
        VersionPersistenceProvider<ProcessFlowVersionDefinition>,
        ExposurePersistenceProvider<ProcessFlowVersionDefinition> {

    boolean exists(String id);

    ProcessFlowDefinition load(String id);

    Collection<ProcessFlowDescriptor> list();

    List<ProcessFlowDescriptor> listDescriptors();

    String save(ProcessFlowDefinition definition);

    ProcessFlowVersionDefinition loadCurrent(String id);

    ProcessFlowDescriptor loadCurrentDescriptor(String id);

    void saveCurrent(ProcessFlowVersionDefinition version);

    /**
     * Removes the specified process flow from the data store.
     *
     * @param id The process flow id
     */
    void remove(String id);

    String getCheckedOutUser(String id);

    /**
     * checkOut, getCheckedOutUser and checkIn all take the process flow id. checkIn is the only
     * method here that declares a checked exception, so callers must handle
     * ProcessFlowConfigurationException.
     */
    void checkOut(String id, String user);

    void checkIn(String id, boolean force) throws ProcessFlowConfigurationException;
    
    List<ProcessFlowVersionDefinition> listConnected(String id);
    
    List<ProcessFlowDescriptor> listConnectedDescriptors(String id);

    /**
     * This lookup takes a model id, unlike the other methods, which take a process flow id.
     */
    boolean isVersionExposed(String modelId);
}
