/*
 * Declares local-system root-directory management on top of the read operations inherited from
 * LocalSystemConfigurationProvider. Callers can look up one directory by name and create or update
 * one. Directories are deleted either one at a time by id or several at once by name.
 */
package com.pb.spectrum.platform.server.config.core.system;

import com.pb.spectrum.platform.server.config.api.system.LocalSystemConfigurationException;
import com.pb.spectrum.platform.server.config.api.system.LocalSystemConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.system.RootDirectory;

import java.util.List;

/**
 * This interface contains methods for managing the configuration for the local system.
 *
 */
public interface LocalSystemConfigurationManager extends LocalSystemConfigurationProvider {
    /**
     * Lookup is by name, not by id, so a directory's name is the key callers use to find it.
     */
    RootDirectory getLocalSystemRootDirectory(String name) throws LocalSystemConfigurationException;
    void createLocalSystemRootDirectory(RootDirectory rootDirectory) throws LocalSystemConfigurationException;
    void updateLocalSystemRootDirectory(RootDirectory directory) throws LocalSystemConfigurationException;
    void deleteLocalSystemRootDirectoryById(String id) throws LocalSystemConfigurationException;
    void deleteLocalSystemRootDirectories(List<String> names) throws LocalSystemConfigurationException;
}
