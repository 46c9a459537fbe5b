package com.pb.spectrum.platform.server.config.core.versioning.persistence;

import com.pb.spectrum.platform.server.config.api.versioning.Version;

/**
 * Interface to access Version Entities.
 */
public interface VersionPersistenceProvider<T extends Version> {

    /**
     * Loads an entry from the DB
     * 
     * @param id the id of the version to load
     * @return the loaded version
     */
    T loadVersion(String id);

    /**
     * Adds a version to the DB
     * 
     * @param version The version to add
     * @return the id of the newly persisted version
     */
    String addVersion(T version);

    /**
     * Removes a version from the DB
     * 
     * @param versionId The id of the version to remove
     */
    void removeVersion(String versionId);
}
