/*
 * Archive configuration provider contract for the manager side, adding no members of its own.
 */
package com.pb.spectrum.platform.server.config.core.archive;

import com.pb.spectrum.platform.server.config.api.archive.ArchiveConfigurationProvider;

public interface ArchiveConfigurationManager extends ArchiveConfigurationProvider {
}
