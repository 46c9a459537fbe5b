/*
 * Answers and changes exposure state by routing each call to one of two persistence providers,
 * chosen by EntityType: one for dataflows and one for process flows. Each public method checks its
 * arguments, picks the provider through getPersistenceManager, and passes the call on unchanged.
 * The exposed check, expose and unexpose run under @Transactional, while the list and get methods
 * do not. Both setters must have been called before any call for the matching EntityType.
 */
package com.pb.spectrum.platform.server.config.core.exposure.impl;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.exposure.ExposureConfigurationManager;
import com.pb.spectrum.platform.server.config.core.exposure.persistence.ExposurePersistenceProvider;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowPersistenceManager;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

public class ExposureConfigurationManagerImpl implements ExposureConfigurationManager {
	private static final Log log = LogFactory.getLog(ExposureConfigurationManagerImpl.class);
	/**
	 * The setters take the concrete persistence managers, and assigning them here only compiles
	 * because those types implement ExposurePersistenceProvider for the matching version
	 * definition.
	 */
	private ExposurePersistenceProvider<DataflowVersionDefinition> dataflowPersistenceManager;
	private ExposurePersistenceProvider<ProcessFlowVersionDefinition> processFlowPersistenceManager;

	public void setDataflowPersistenceManager(DataflowPersistenceManager dataflowPersistenceManager) {
		this.dataflowPersistenceManager = dataflowPersistenceManager;
	}

	public void setProcessFlowPersistenceManager(ProcessFlowPersistenceManager processFlowPersistenceManager) {
		this.processFlowPersistenceManager = processFlowPersistenceManager;
	}

	@Override
	@Transactional
	public boolean isEntityExposed(String entityId, EntityType entityType) {
		// Nulls are rejected with IllegalArgumentException before routing, because a switch on a
		// null enum would otherwise fail with NullPointerException.
		if(entityId == null)            throw new IllegalArgumentException("entityId cannot be null");
		if(entityType == null)          throw new IllegalArgumentException("entityType cannot be null");
		
		return getPersistenceManager(entityType).isExposed(entityId);
	}
	
	@Override
	public Collection<Version> listExposedEntities(EntityType entityType) {
		if(entityType == null)         throw new IllegalArgumentException("entityType cannot be null");
		
		if(log.isDebugEnabled()) {
			log.debug("List exposed entities");
		}
				
		// The provider returns a List of a Version subtype, which is returned as a
		// Collection<Version> without copying.
		return getPersistenceManager(entityType).listExposed();
	}
	
	@Override
	public Collection<ExposedEntityDescriptor> listExposedEntityDescriptors(EntityType entityType) {
		if(entityType == null)         throw new IllegalArgumentException("entityType cannot be null");
		
		if(log.isDebugEnabled()) {
			log.debug("List exposed entity descriptors");
		}
				
		return getPersistenceManager(entityType).listExposedDescriptors();
	}	
	
	@Override
	public Version getExposedEntity(String entityId, EntityType entityType) {
		if(entityId == null)            throw new IllegalArgumentException("entityId cannot be null");
		if(entityType == null)          throw new IllegalArgumentException("entityType cannot be null");
				
		return getPersistenceManager(entityType).loadExposed(entityId);
	}
	
	@Override
	@Transactional
	public void expose(String entityId, EntityType entityType, String versionId) {
		// The exposure is selected by versionId alone. entityId is neither checked nor passed on,
		// and entityType is used only to pick the provider.
		if(versionId == null)           throw new IllegalArgumentException("versionId cannot be null");

		getPersistenceManager(entityType).expose(versionId);
	}

	@Override
	@Transactional
	public void unexpose(String entityId, EntityType entityType) {
		if(entityId == null)            throw new IllegalArgumentException("entityId cannot be null");

		// Unexposing goes by entityId, unlike expose, which goes by versionId.
		getPersistenceManager(entityType).unexpose(entityId);
	}

	/**
	 * Returns the raw provider type so one method can serve both generic providers. For example,
	 * Dataflow yields the dataflow provider and ProcessFlow yields the process flow provider. Any
	 * other EntityType throws IllegalArgumentException, and if the matching setter was never
	 * called, the caller gets null.
	 */
	@SuppressWarnings("unchecked")
	private ExposurePersistenceProvider getPersistenceManager(EntityType entityType) {
		switch(entityType) {
		case Dataflow:
			return this.dataflowPersistenceManager;
		case ProcessFlow:
			return this.processFlowPersistenceManager;
		default:
			throw new IllegalArgumentException("Invalid entityType: "+entityType);
		}
	}
}
