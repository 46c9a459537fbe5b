package com.pb.spectrum.platform.server.config.api.type;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

/**
 * Access to the configuration of one field type by type name, and the registration of field types
 * per server.
 */
public interface TypeConfigurationProvider {

    /**
     * @return the configuration of the type, or null when no type has that name
     */
    TypeConfiguration getTypeConfiguration(String name);

    /**
     * Registers a type, and the types it is made of, on the local server.
     *
     * @throws TypeConfigurationException when the type cannot be registered
     */
    void register(TypeConfiguration typeConfiguration) throws TypeConfigurationException;

    /**
     * Registers a type on the given server.
     *
     * @throws TypeConfigurationException when the type cannot be registered
     */
    void register(TypeConfiguration typeConfiguration, ServerDefinition server) throws TypeConfigurationException;

    /**
     * Removes the type of that name from the given server; the type stays known while another server
     * still has it.
     */
    void unregister(String typeName, ServerDefinition server);
}
