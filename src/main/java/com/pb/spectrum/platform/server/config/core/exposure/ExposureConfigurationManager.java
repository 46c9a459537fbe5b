/*
 * Adds to the read-only exposure provider the operations that check and change whether a dataflow
 * or process flow is exposed. Exposing selects the target by versionId, while unexposing selects
 * it by entityId.
 */
package com.pb.spectrum.platform.server.config.core.exposure;

import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;

public interface ExposureConfigurationManager extends ExposureConfigurationProvider {
	boolean isEntityExposed(String entityId, EntityType entityType)
			throws ExposureConfigurationException;

	void expose(String entityId, EntityType entityType, String versionId)
			throws ExposureConfigurationException;

	void unexpose(String entityId, EntityType entityType)
			throws ExposureConfigurationException;
}
