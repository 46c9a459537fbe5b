package com.pb.spectrum.platform.server.config.core.versioning.persistence;

import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;

import java.util.List;

/**
 * Interface to access Version Entities.
 */
public interface VersionPersistenceManager<T extends Version> extends VersionPersistenceProvider<T> {

    /**
     * Retrieves the entityType of the version
     * 
     * @param versionId the version id
     * @return the {@link EntityType} of the entry with the given id
     */
    EntityType getEntityType(String versionId);

    /**
     * List all the versions of an entity
     * 
     * @param entityName The name of the Entity
     * @return a list of version information.
     */
    List<VersionDescriptor> listVersions(String entityName, EntityType entityType);

    /**
     * Updates the metadata of a particular version
     * 
     * @param versionId The id of the version
     * @param name The new name
     * @param comment The new description
     */
    void updateVersionMetadata(String versionId, String name, String comment);

}
