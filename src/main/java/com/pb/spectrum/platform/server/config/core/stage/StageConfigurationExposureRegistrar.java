/*
 * Exposes dataflow definitions as stages. Only Subflow and Service definitions are accepted.
 * register builds stage metadata from the definition, wraps it with a registration configuration,
 * and hands it to the stage configuration manager, with the updated flag acting as overwrite.
 * unregister rebuilds the same metadata and removes the stage for the local server. Both setters
 * must be called before register or unregister.
 */
package com.pb.spectrum.platform.server.config.core.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.LocalServerProvider;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.DataflowStageMetadataFactory;
import com.pb.spectrum.platform.server.config.api.stage.DataflowStageRegistrationConfiguration;
import com.pb.spectrum.platform.server.config.api.stage.StageConfigurationException;
import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;
import com.pb.spectrum.platform.server.config.core.dataflow.exposure.DataflowConfigurationExposureRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StageConfigurationExposureRegistrar implements
		DataflowConfigurationExposureRegistrar {

    private static final Logger logger = LoggerFactory.getLogger( StageConfigurationExposureRegistrar.class );
    
    private StageConfigurationManager   stageConfigurationManager;
    private LocalServerProvider         localServerProvider;
    
    public void setStageConfigurationManager( StageConfigurationManager stageConfigurationManager ) {
        this.stageConfigurationManager = stageConfigurationManager;
    }
        
    public void setLocalServerProvider( LocalServerProvider localServerProvider ) {
        this.localServerProvider = localServerProvider;
    }

	@Override
	public boolean accepts(DataflowVersionDefinition dataflowVersionDefinition) {
		// only Subflows and Services are exposed as dataflow stages
		return (dataflowVersionDefinition.getType() == DataflowType.Subflow || dataflowVersionDefinition.getType() == DataflowType.Service);
	}

	@Override
	public void register(DataflowVersionDefinition dataflowVersionDefinition,
			boolean updated) throws DataflowConfigurationException {
        // Only StageConfigurationException is converted into DataflowConfigurationException;
        // runtime exceptions from the factory or the manager pass through unchanged.
        try {
        	logger.debug("Register dataflow stage: {}", dataflowVersionDefinition.getName());
        	
            // Metadata comes from the definition through the same factory that unregister uses, so
            // both resolve to the same stage identity.
            StageMetadata stageMetadata = DataflowStageMetadataFactory.make(dataflowVersionDefinition);
            StageRegistration stageRegistration = new StageRegistration( stageMetadata, new DataflowStageRegistrationConfiguration(dataflowVersionDefinition) );
            // The caller's updated flag becomes the overwrite argument, which decides whether an
            // existing registration may be replaced.
            stageConfigurationManager.registerStage(stageRegistration, updated);
        } catch( StageConfigurationException e ) {
            throw new DataflowConfigurationException( e );
        }
		
	}

	@Override
	public void unregister(
			DataflowVersionDefinition dataflowVersionDefinition, boolean deleted) {
    	logger.debug("Unregister dataflow stage: {}", dataflowVersionDefinition.getName());
    	
        // Metadata is rebuilt from the definition instead of being looked up, so no earlier
        // register call on this object is needed.
        StageMetadata stageMetadata = DataflowStageMetadataFactory.make(dataflowVersionDefinition);
        // Removal is scoped to the local server. The deleted flag is forwarded, and no exception
        // wrapping applies here.
        stageConfigurationManager.unregisterStage(stageMetadata, localServerProvider.getLocalServer(), deleted);
	}
}
