/*
 * Defines the storage operations for the exposure state of one kind of versioned entity: a check,
 * a list, descriptors and a load by entity id. Expose takes a version id, but unexpose takes an
 * entity id.
 */
package com.pb.spectrum.platform.server.config.core.exposure.persistence;

import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.List;

public interface ExposurePersistenceProvider<T extends Version> {
    boolean isExposed(String entityId);

    List<T> listExposed();

    List<ExposedEntityDescriptor> listExposedDescriptors();

    T loadExposed(String entityId);

    void expose(String versionId);

    void unexpose(String entityId);
}
