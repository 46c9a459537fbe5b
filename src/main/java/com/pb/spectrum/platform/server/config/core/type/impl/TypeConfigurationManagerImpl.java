package com.pb.spectrum.platform.server.config.core.type.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.stage.type.TypeMap;
import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;
import com.pb.spectrum.platform.server.common.collections.distributed.ServerAwareMap;
import com.pb.spectrum.platform.server.common.collections.distributed.impl.ServerAwareMapImpl;
import com.pb.spectrum.platform.server.common.persistence.core.schema.SchemaManager;
import com.pb.spectrum.platform.server.common.remote.LocalServerProvider;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.type.TypeConfiguration;
import com.pb.spectrum.platform.server.config.api.type.TypeConfigurationException;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.deploy.car.type.ComplexTypesConfigurationPostProcessor;
import com.pb.spectrum.platform.server.config.core.type.TypeConfigurationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Type configuration Manager implementation
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=TypeConfigurationManager", description = "Type Configuration Manager")
public class TypeConfigurationManagerImpl implements TypeConfigurationManager,
        TypeMap {

    private static final Logger logger = LoggerFactory.getLogger(TypeConfigurationManagerImpl.class);

    private ConversionConfigurationManager conversionConfigurationManager;

    private SchemaManager schemaManager;

    /**
     * Each entry is keyed by type name and server id, so the same type can be registered by
     * several servers. The name counts as present while any server still holds it.
     */
    private ServerAwareMap<String, TypeConfiguration> typeConfigurations = new ServerAwareMapImpl<String, TypeConfiguration>();

    /**
     * Local lookup from name to class, kept in step with typeNames. Both maps are changed only
     * inside the synchronized register and unregister methods.
     */
    private Map<String, Class<?>> typeClasses = new HashMap<String, Class<?>>();

    /**
     * Reverse lookup from class to name. If two names load the same class, the later registration
     * overwrites the earlier one here.
     */
    private Map<Class<?>, String> typeNames = new HashMap<Class<?>, String>();

    private ClassLoaderManager classLoaderManager;

    private ObjectMapper jsonObjectMapper;

    private ObjectMapper jsonDataBeanObjectMapper;

    private LocalServerProvider localServerProvider;

    /**
     * @param conversionConfigurationManager
     *            the conversionConfigurationManager to set
     */
    public void setConversionConfigurationManager(
            ConversionConfigurationManager conversionConfigurationManager) {
        this.conversionConfigurationManager = conversionConfigurationManager;
    }

    /**
     * @param schemaManager
     *            the schemaManager to set
     */
    public void setSchemaManager(SchemaManager schemaManager) {
        this.schemaManager = schemaManager;
    }

    /**
     * @param jsonObjectMapper
     *            the jsonObjectMapper to set
     */
    public void setJsonObjectMapper(ObjectMapper jsonObjectMapper) {
        this.jsonObjectMapper = jsonObjectMapper;
    }

    /**
     * @param jsonDataBeanObjectMapper
     *            the jsonDataBeanObjectMapper to set
     */
    public void setJsonDataBeanObjectMapper(
            ObjectMapper jsonDataBeanObjectMapper) {
        this.jsonDataBeanObjectMapper = jsonDataBeanObjectMapper;
    }

    /**
     * @param classLoaderManager
     */
    public void setClassLoaderManager(ClassLoaderManager classLoaderManager) {
        this.classLoaderManager = classLoaderManager;
    }

    /**
     * @param localServerProvider
     *            the localServerProvider to set
     */
    public void setLocalServerProvider(LocalServerProvider localServerProvider) {
        this.localServerProvider = localServerProvider;
    }

    /**
     * Registers Types from resources spectrum-types-*.xml.
     */
    public void start() {
        try {
            // The same class loader is used to find the resources and to build each types context,
            // so beans in those files resolve against this module's classes.
            ClassLoader cl = this.getClass().getClassLoader();
            ResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver(
                    cl);
            Resource[] resources = patternResolver
                    .getResources("classpath*:spring/spectrum-types-*.xml");
            for (Resource resource : resources) {
                registerResource(resource, cl);
            }
            logger.info("Started");
        } catch (IOException e) {
            // An I/O failure while scanning resources aborts start() as an unchecked exception.
            throw new SpectrumRuntimeException(e);
        }
    }

    /**
     * Registers a TypeConfiguration on the local server. This will define the
     * type in the schema.
     *
     * @param typeConfiguration
     * @throws TypeConfigurationException
     *             - When registration fails for any reason.
     */
    @Override
    public synchronized void register(TypeConfiguration typeConfiguration)
            throws TypeConfigurationException {
        register(typeConfiguration, this.localServerProvider.getLocalServer());
    }

    /**
     * Registers a TypeConfiguration on a specific server. This will define the
     * type in the schema.
     *
     * @param typeConfiguration
     *            TypeConfiguration to register
     * @param server
     *            Server to register type for
     * @throws TypeConfigurationException
     *             - When registration fails for any reason.
     */
    @Override
    public synchronized void register(TypeConfiguration typeConfiguration,
            ServerDefinition server) throws TypeConfigurationException {
        if (typeConfiguration == null) {
            throw new IllegalArgumentException(
                    "typeConfiguration cannot be null");
        }

        try {
            String typeName = typeConfiguration.getName();
            // load the type class without initializing it; a type whose class is not found is
            // not stored
            Class<?> typeClass = Class.forName(
                    typeConfiguration.getTypeClassname(), false,
                    classLoaderManager.getClassLoader());
            typeConfigurations.put(typeName, server.getId(), typeConfiguration);

            // register child type
            for (TypeConfiguration childConfiguration : typeConfiguration
                    .getChildTypeConfigurations()) {
                // Child types are always registered against the local server, even when the parent
                // is being registered for a different server.
                register(childConfiguration);
            }

            // A later registration under the same name overwrites the class, but the old class
            // keeps its entry in typeNames.
            typeClasses.put(typeName, typeClass);
            typeNames.put(typeClass, typeName);

            // The schema is told about the type only after both lookup maps have been filled.
            this.schemaManager.registerFieldType(typeName, typeClass);
        } catch (ClassNotFoundException e) {
            throw new TypeConfigurationException(e);
        }
    }

    /**
     * Unregister a type by name from the local server
     *
     * @param typeName
     *            The name of the Type to unregister.
     */
    public synchronized void unregister(String typeName) {
        unregister(typeName, this.localServerProvider.getLocalServer());
    }

    /**
     * Unregister a type by name from a specific server
     *
     * @param typeName
     *            The name of the Type to unregister.
     * @param server
     *            Server to unregister type from
     */
    @Override
    public synchronized void unregister(String typeName, ServerDefinition server) {
        if (typeName != null) {
            // A null name does nothing. Otherwise only this server's entry is removed.
            typeConfigurations.remove(typeName, server.getId());
            //  only remove from schema if all servers have unregistered the type
            if (!typeConfigurations.contains(typeName)) {
                this.schemaManager.unregisterFieldType(typeName);

                // drop the name/class mappings of the type
                Class<?> typeClass = typeClasses.get(typeName);
                if (typeClass != null) {
                    typeClasses.remove(typeName);
                    typeNames.remove(typeClass);
                }
            }
        }
    }

    /**
     * Gets a List of TypeConfigurations.
     *
     * @return Collection<TypeConfiguration> - List of TypeConfigurations
     */
    @Override
    @ManagedAttribute(description = "Retrieve List of registered Type Configurations")
    public Collection<TypeConfiguration> getTypeConfigurations() {
        // This returns a new list, so callers cannot change the backing map through it.
        return new ArrayList<TypeConfiguration>(typeConfigurations.getAll());
    }

    /**
     * Gets a Type Configuration by type name.
     * 
     * @param name
     *            - The name of the type
     * @return TypeConfiguration
     */
    @Override
    public TypeConfiguration getTypeConfiguration(String name) {
        return typeConfigurations.get(name);
    }

    /**
     * Each resource gets its own context. The post-processor is registered before refresh, so it
     * sees every bean the XML creates and can register types back into this manager.
     */
    private void registerResource(Resource resource, ClassLoader typesClassLoader) {
        GenericApplicationContext applicationContext = new GenericApplicationContext();
        applicationContext.setDisplayName("Types-" + resource.getDescription());
        applicationContext.setClassLoader(typesClassLoader);

        ComplexTypesConfigurationPostProcessor ctpp = new ComplexTypesConfigurationPostProcessor(
                this, this.conversionConfigurationManager);

        applicationContext.getBeanFactory().addBeanPostProcessor(ctpp);

        // These singletons are registered by name so that bean definitions in the types XML can
        // refer to the platform mappers.
        applicationContext.getBeanFactory().registerSingleton(
                "Platform.ObjectMapper", this.jsonObjectMapper);
        applicationContext.getBeanFactory().registerSingleton(
                "Platform.ObjectDataBeanMapper",
                this.jsonDataBeanObjectMapper);

        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(
                applicationContext);
        // XML validation is turned off, so the type files are loaded without checking them against
        // a DTD or schema.
        xmlReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
        xmlReader.loadBeanDefinitions(resource);
        // refresh() creates the singletons, and that is when the post-processor runs and the types
        // get registered. The context is never closed here.
        applicationContext.refresh();
    }

    /**
     * The null check is an assert, so it only fires when assertions are enabled. An unknown name
     * returns null.
     */
    public Class getTypeClass(String typeName) {
        assert typeName != null : "typeName cannot be null";
        return typeClasses.get(typeName);
    }

    public String getTypeName(Class typeClass) {
        assert typeClass != null : "typeClass cannot be null";
        String typeName = typeNames.get(typeClass);

        if (typeName == null) {
            // Could be a sub-class so need to find.
            for (Map.Entry<Class<?>, String> entry : typeNames.entrySet()) {
                Class<?> type = entry.getKey();
                if (type.isAssignableFrom(typeClass)) {
                    return entry.getValue();
                }
            }
        }

        return typeName;
    }
}
