package com.pb.spectrum.platform.server.config.api.service;

import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.StageInterface;

/**
 * Builds the configuration of a service from the interface of the stage it exposes.
 */
public final class ServiceConfigurationConverter {

    private ServiceConfigurationConverter() {
    }

    /**
     * A configuration named after the service whose attributes are the default values of the
     * interface's options, by option name; an option without a default is kept with a null value.
     * A null interface gives no attributes. The server is left unset.
     */
    public static ServiceConfiguration createService(String serviceName, StageInterface stageInterface) {
        ServiceConfiguration service = new ServiceConfiguration(serviceName);
        // A null interface and a null option list both leave the attribute map empty.
        if (stageInterface != null && stageInterface.getOptions() != null) {
            for (Option option : stageInterface.getOptions()) {
                // Options are put in order, so a later option of the same name replaces the
                // earlier default.
                service.getAttributes().put(option.getName(), option.getDefaultValue());
            }
        }
        return service;
    }
}
