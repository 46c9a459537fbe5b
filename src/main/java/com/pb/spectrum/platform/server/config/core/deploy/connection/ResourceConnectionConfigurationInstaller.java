/*
 * Installs the resource connection definitions carried by a configuration CAR deployment. For each
 * definition, install copies the name, factory class, description, config properties and security
 * type into a ResourceConnectionDescriptor. It then registers that descriptor with the connection
 * configuration manager, which must be set through the setter beforehand. Uninstall does nothing,
 * so nothing in this class removes connections it registered.
 */
package com.pb.spectrum.platform.server.config.core.deploy.connection;

import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.platform.server.config.api.connection.DescriptionMetadata;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.connection.metadata.ResourceConnectionConfigProperty;
import com.pb.spectrum.platform.server.config.api.connection.metadata.ResourceConnectionMetadata;
import com.pb.spectrum.platform.server.config.core.connection.ResourceConnectionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource connection configuration deployment installer.
 */
public class ResourceConnectionConfigurationInstaller implements Installer {
    private static final Logger logger = LoggerFactory.getLogger(ResourceConnectionConfigurationInstaller.class);

    /**
     * Set through the setter; install uses it with no null check.
     */
    private ResourceConnectionConfigurationManager resourceConnectionConfigurationManager;

    public void setResourceConnectionConfigurationManager(ResourceConnectionConfigurationManager resourceConnectionConfigurationManager) {
        this.resourceConnectionConfigurationManager = resourceConnectionConfigurationManager;
    }

    @Override
    public boolean accepts(Object deployment) {
        return deployment instanceof ConfigurationCarDeployment;
    }

    @Override
    public void install(Object o) {
        // The assert runs only when assertions are enabled; otherwise a non-matching object fails
        // at the cast, so callers are expected to check accepts first.
        assert (o instanceof ConfigurationCarDeployment);
        ConfigurationCarDeployment configurationCarDeployment = (ConfigurationCarDeployment) o;
        ResourceConnectionMetadata resourceConnectionMetadata = configurationCarDeployment.getResourceConnectionMetadata();
        // A deployment without connection metadata installs nothing.
        if (resourceConnectionMetadata == null) {
            return;
        }
        resourceConnectionMetadata.getResourceConnectionDefinitions().forEach(connection -> {
            String name = connection.getConnectionName();
            String connectionFactoryClass = connection.getConnectionFactoryClass();
            DescriptionMetadata description = new DescriptionMetadata(connection.getDescription());
            List<PropertyMetadata> properties = new ArrayList<>();
            // Properties keep the order of the definition's config property list.
            for (ResourceConnectionConfigProperty p : connection.getConfigProperty()) {
                properties.add(new PropertyMetadata(p.getConfigPropertyName(), p.getConfigPropertyType(), p.getConfigPropertyValue(), p.getDescription()));
            }
            String securityType = connection.getSecurityType();
            ResourceConnectionDescriptor resourceConnectionDescriptor = new ResourceConnectionDescriptor(name, connectionFactoryClass, description, properties, securityType, false);
            logger.debug("Installing resource connection: {}", resourceConnectionDescriptor);
            // Each connection is registered as soon as it is converted, so a failure on one leaves
            // the earlier ones registered.
            resourceConnectionConfigurationManager.registerResourceConnection(resourceConnectionDescriptor);
        });
    }

    @Override
    public void uninstall(Object o) {
        // Not supported.
    }
}
