package com.pb.spectrum.platform.server.config.api.exposure;

import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.Collection;

/**
 * Read access to which version of each flow is exposed, per kind of flow.
 */
public interface ExposureConfigurationProvider {

    /**
     * @return the exposed versions of every flow of that kind; empty when none is exposed
     */
    Collection<Version> listExposedEntities(EntityType entityType) throws ExposureConfigurationException;

    /**
     * @return the exposure of every flow of that kind; empty when there are none
     */
    Collection<ExposedEntityDescriptor> listExposedEntityDescriptors(EntityType entityType)
            throws ExposureConfigurationException;

    /**
     * @return the exposed version of the flow, or null when the flow is not exposed
     */
    Version getExposedEntity(String entityId, EntityType entityType) throws ExposureConfigurationException;
}
