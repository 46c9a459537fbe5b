/*
 * Declares the manager side of entity type configuration, adding no members to the provider it
 * extends.
 */
package com.pb.spectrum.platform.server.config.core.metadata.entity;

import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityTypeConfigurationProvider;

public interface EntityTypeConfigurationManager extends EntityTypeConfigurationProvider {
}
