package com.pb.spectrum.platform.server.config.api.type;

import java.util.Collection;

/**
 * Read access to the field type configurations as a whole, as one server offers them to another.
 */
public interface TypeConfigurationListProvider {

    /**
     * @return the registered type configurations; an empty collection when there are none
     */
    Collection<TypeConfiguration> getTypeConfigurations();
}
