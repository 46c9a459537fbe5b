package com.pb.spectrum.platform.server.config.core.versioning;

import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.List;

/**
 * Records and manages configuration versions of entities. In the implementation, commit stamps the
 * creator and date on the passed Version before storing it. History comes back sorted, and a name
 * is required for both commit and update.
 */
public interface VersionConfigurationManager {

    /**
     * Get a version
     *
     * @param versionId Id of the version to return
     */
    Version getVersion(String versionId) throws VersionConfigurationException;

    /**
     * Record a new configuration snapshot version for an entity
     *
     * @param version Object to extract the entity Id and type as well as contents from
     * @param name    User friendly name of the version
     * @param comment Comment for the version
     * @return Id of the version
     * @throws VersionConfigurationException
     */
    String commit(Version version, String name, String comment) throws VersionConfigurationException;

    /**
     * Get the versioning history for an entity
     *
     * @param entityId   Id of the entity
     * @param entityType Type of the entity
     * @return List of versions
     * @throws VersionConfigurationException
     */
    List<VersionHistory> getVersionHistory(String entityId, EntityType entityType) throws VersionConfigurationException;

    /**
     * Remove a version from the system
     *
     * @param versionId Id of the version to remove
     * @throws VersionConfigurationException
     */
    void removeVersion(String versionId) throws VersionConfigurationException;

    /**
     * Update metadata of a version
     *
     * @param versionId Id of the version
     * @param name      User friendly name of the version
     * @param comment   Comment for the version
     * @throws VersionConfigurationException
     */
    void update(String versionId, String name, String comment) throws VersionConfigurationException;
}
