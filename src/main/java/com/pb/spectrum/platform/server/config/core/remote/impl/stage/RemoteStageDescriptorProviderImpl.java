/*
 * Serves stage descriptors from the local provider to remote callers. getStages keeps only
 * remotable stages and returns stage.clone() for each, with every database resource option's legal
 * values set to the names of locally configured resources for that option's product and module.
 * getStage and getStageServers pass straight through to the local provider. Both setters have to
 * run before getStages is called.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.stage;

import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceDescriptor;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.core.resource.ProductResourceConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the local {@link StageDescriptorProvider}, exposing only remotable stages whose
 * database resource options are filled with the locally known resources.
 */

public class RemoteStageDescriptorProviderImpl implements StageDescriptorProvider {

    /**
     * Compared with equals on the constant, so an option with a null type is skipped rather than
     * failing.
     */
    private static final String DB_RESOURCE_TYPE = "databaseresource";
    private static final Logger logger = LoggerFactory.getLogger(RemoteStageDescriptorProviderImpl.class);
    private StageDescriptorProvider localStageDescriptorProvider;
    private ProductResourceConfigurationManager productResourceConfigurationManager;

    public void setStageDescriptorProvider(StageDescriptorProvider configMgr) {
        this.localStageDescriptorProvider = configMgr;
    }

    public void setProductResourceConfigurationManager(ProductResourceConfigurationManager productResourceConfigurationManager) {
        this.productResourceConfigurationManager = productResourceConfigurationManager;
    }

    @Override
	public Collection<StageMetadata> getStages(){
		Collection<StageMetadata> stages = localStageDescriptorProvider.getStages();
		// A new list that is returned empty, not null, when no local stage is remotable.
		List<StageMetadata> descriptors = new ArrayList<StageMetadata>();
		for(StageMetadata stage: stages){
			if(stage.isRemotable()){
				descriptors.add(createRemoteInstance(stage));
			}
		}
		return descriptors;
	}

    private StageMetadata createRemoteInstance(StageMetadata stage) {

        // From getStages the stage is never null, since isRemotable was already called on it.
        StageMetadata remoteInstance = stage != null ? stage.clone() : null;
        if (remoteInstance != null) {

            // Legal values are set through remoteInstance, the result of stage.clone().
            for (Option option : remoteInstance.getStageInterface().getOptions()) {

                if (DB_RESOURCE_TYPE.equals(option.getType())) {
                    String product = option.getProduct();
                    String module = option.getModule();
                    try {
                        List<LegalValue> legalValues = new ArrayList<LegalValue>();
                        for (ProductResourceDescriptor desc : productResourceConfigurationManager.listProductResourceDescriptors(product, module)) {
                            // The resource name serves as both arguments, so a resource named X
                            // yields LegalValue("X", "X").
                            LegalValue legalValue = new LegalValue(desc.getName(), desc.getName());
                            legalValues.add(legalValue);
                        }
                        // The list is assigned only after the listing finishes, so a failed lookup
                        // never leaves a partial list; the option keeps the legal values it
                        // already had.
                        option.setLegalValues(legalValues);
                    } catch (ProductResourceConfigurationException e) {
                        // The failure is logged without being rethrown, so the stage is still
                        // returned, and the stack trace goes only to the debug log.
                        logger.error("Problem retrieving DB resources for {} {} as remote server: {}", product, module, e.getMessage());
                        logger.debug("ProductResource error", e);
                    }
                }
            }
        }

        return remoteInstance;
    }

	@Override
	public StageMetadata getStage(String name) {
		// Returns the local descriptor as it is: there is no remotable check and no legal value
		// fill, unlike getStages.
		return localStageDescriptorProvider.getStage(name);
	}

	@Override
    public Set<ServerDefinition> getStageServers(String name) {
        return localStageDescriptorProvider.getStageServers(name);
    }
}
