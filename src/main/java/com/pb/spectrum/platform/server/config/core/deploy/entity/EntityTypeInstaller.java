/*
 * Takes the entity type definitions from a configuration CAR deployment and registers them with
 * the entity type provider under the deployment's name. A deployment with no list of definitions
 * registers nothing. Uninstall only asserts the argument type and makes no other changes.
 */
package com.pb.spectrum.platform.server.config.core.deploy.entity;

import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityTypeConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs Entity Types from car files to the persisted ones.
 */
public class EntityTypeInstaller implements Installer
{

    private static final Logger logger = LoggerFactory.getLogger(EntityTypeInstaller.class);

    private EntityTypeConfigurationProvider entityTypeConfigurationManager;

    public EntityTypeInstaller()
    {
    }

    public void setEntityTypeConfigurationManager(
            EntityTypeConfigurationProvider entityTypeConfigurationManager)
    {
        this.entityTypeConfigurationManager = entityTypeConfigurationManager;
    }

    public boolean accepts(Object o)
    {
        return o instanceof ConfigurationCarDeployment;
    }

    @Override
    @SystemMethod
    public void install(Object o)
    {
        // Checked only when assertions are enabled; without them a wrong type fails at the cast,
        // so accepts should be called first.
        assert o instanceof ConfigurationCarDeployment;

        ConfigurationCarDeployment deployment = (ConfigurationCarDeployment) o;

        List<EntityType> definitions = deployment.getEntityTypeDefinitions();
        // Runs before the null check, so a deployment with no definitions is logged as null.
        logger.debug("Installing entity types: {}", definitions);

        if (definitions != null)
        {
            // All definitions go in one call, keyed by the deployment name.
            entityTypeConfigurationManager.registerEntityTypes(deployment.getName(), definitions);
        }
    }

    @Override
    @SystemMethod
    public void uninstall(Object o)
    {
        // Nothing is removed; only the argument type is checked, and only when assertions are
        // enabled.
        assert o instanceof ConfigurationCarDeployment;
    }

}
