package com.pb.spectrum.platform.server.config.core.type;

import com.pb.spectrum.platform.server.config.api.type.TypeConfiguration;
import com.pb.spectrum.platform.server.config.api.type.TypeConfigurationListProvider;
import com.pb.spectrum.platform.server.config.api.type.TypeConfigurationProvider;

/**
 * Type configuration Manager Interface
 */
public interface TypeConfigurationManager extends TypeConfigurationProvider,
        TypeConfigurationListProvider {

    /**
     * Gets a Type Configuration by type name.
     * 
     * @param name
     *            - The name of the type
     * @return TypeConfiguration
     */
    public TypeConfiguration getTypeConfiguration(String name);

}
