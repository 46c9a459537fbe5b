package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionConfigurator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The resource connection types that are registered, and the connection definitions of those
 * types: registering a type, creating a connection of it and finding connections. Deployed archives
 * reach the connections through it.
 */
public interface ResourceConnectionConfigurationProvider extends ResourceConnectionProvider, ResourceConnectionConfigurator {

    /**
     * Creates a connection of the given type; each option value is kept as its string form.
     *
     * @throws ResourceConnectionConfigurationException if a connection of that name and type
     *         exists already or the connection cannot be stored
     */
    void createConnection(ResourceConnectionType type, String connectionName, Boolean readOnly,
            Map<String, Serializable> options) throws ResourceConnectionConfigurationException;

    /**
     * The connection of the given type and name; null when there is none.
     *
     * @throws ResourceConnectionConfigurationException if the connection cannot be read
     */
    ResourceConnectionDefinition getResourceConnectionDefinitionByName(ResourceConnectionType connectionType,
            String name) throws ResourceConnectionConfigurationException;

    /** The connections whose type is the given connection factory type; an empty list when none. */
    List<ResourceConnectionDefinition> listResourceConnectionDefinitionsType(String type);

    /** Registers a connection type, replacing one registered before with the same factory and name. */
    void registerResourceConnection(ResourceConnectionDescriptor descriptor);

    /**
     * Unregisters a connection type; the connections of that type stay stored.
     *
     * @throws ResourceConnectionConfigurationException if the type cannot be unregistered
     */
    void unregisterResourceConnection(ResourceConnectionType connectionType)
            throws ResourceConnectionConfigurationException;
}
