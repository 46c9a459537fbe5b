/*
 * Copies an entity's exposed status from the injected exposure manager onto a FlowDescriptor. The
 * manager setter must be called before setPublishStateForFlowDescriptor, which looks up the
 * descriptor's id under the given EntityType and writes the answer back through setExposed.
 */
package com.pb.spectrum.platform.server.config.core.exposure;

import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.core.flow.FlowDescriptor;

/**
 * Utility class that sets the "exposed" status of a FlowDescriptor
 * from the exposure configuration.
 */
public class ExposureUtility {
	private ExposureConfigurationManager exposureConfigurationManager;
	
	public void setExposureConfigurationManager(ExposureConfigurationManager exposureConfigurationManager) {
		this.exposureConfigurationManager = exposureConfigurationManager;
	}
	
	public void setPublishStateForFlowDescriptor(FlowDescriptor flowDescriptor, EntityType flowType) 
		throws ExposureConfigurationException {
		// If the lookup throws ExposureConfigurationException, it propagates before setExposed
		// runs, so the descriptor's flag keeps its previous value.
		boolean isExposed = isEntityExposed(flowDescriptor.getId(), flowType);
		flowDescriptor.setExposed(isExposed);
	}
	
	private boolean isEntityExposed(String id, EntityType entityType) 
		throws ExposureConfigurationException {		
		return this.exposureConfigurationManager.isEntityExposed(id, entityType);
	}
}
