package com.pb.spectrum.platform.server.config.api.type;

/**
 * Read access to the configuration of one field type, by type name.
 */
public interface TypeConfigurationProvider {

    /**
     * @return the configuration of the type, or null when no type has that name
     */
    TypeConfiguration getTypeConfiguration(String name);
}
