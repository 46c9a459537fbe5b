/*
 * Deploys the configuration part of a CAR. Dependencies are first injected through the setters.
 * deployItems then loads a ConfigurationCarFile for the archive and registers those dependencies,
 * as fixed-name singletons plus two bean post-processors, in the given Spring application context.
 * The public getters expose what the loaded CAR file describes, so most of them need deployItems
 * to have run first. Some services are registered as they are, while others are wrapped in inner
 * delegating classes, anonymous classes or a lambda, so the context sees only the interface type.
 * Undeploying only logs.
 */
package com.pb.spectrum.platform.server.config.core.deploy.car;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.stage.type.ConversionManager;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.cache.EntityCacheFactory;
import com.pb.spectrum.api.index.IndexClientConfig;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionConfigurator;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.model.DataBeanConverter;
import com.pb.spectrum.api.platform.PlatformInfo;
import com.pb.spectrum.api.product.job.ProductJobExecutor;
import com.pb.spectrum.api.remoting.RemoteManagerProxyFactory;
import com.pb.spectrum.api.security.Ace;
import com.pb.spectrum.api.security.ControlledEntity;
import com.pb.spectrum.api.security.NoHostOpVerifierManager;
import com.pb.spectrum.api.security.ProductAclManager;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.Securable;
import com.pb.spectrum.api.setting.SettingManager;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;
import com.pb.spectrum.platform.server.common.deploy.car.CarInfo;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.api.connection.metadata.ResourceConnectionMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateSpecification;
import com.pb.spectrum.platform.server.config.api.metadata.MetadataPersisterAnnotationPostProcessor;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.deploy.car.type.ComplexTypesConfigurationPostProcessor;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;
import com.pb.spectrum.platform.server.config.core.security.impl.EncryptTextManager;
import com.pb.spectrum.platform.server.config.core.type.TypeConfigurationManager;
import com.pb.spectrum.productsdk.api.separator.SeparatorManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The base class supplies getCarMetadata, getUrl, the inherited getContextName and
 * httpClientFactory, which deployItems and updateApplicationContext rely on.
 */
public class ConfigurationCarDeployment extends CarDeployment {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationCarDeployment.class);

    /**
     * Suffix that getContextName appends with no separator; for example, an inherited name "X"
     * becomes "XConfiguration".
     */
    private static final String CONFIGURATION_CONTEXT = "Configuration";

    /**
     * Null until deployItems succeeds. undeployItems does not reset it, so after an undeploy the
     * getters still return data from the last deployment.
     */
    private ConfigurationCarFile configurationCarFile;

    /**
     * Can be called before deployment: with no CAR file loaded it returns an immutable empty list
     * rather than null.
     */
    public List<EntityType> getEntityTypeDefinitions() {
        //The configuration CAR file is not loaded until the items are deployed
        return ( this.configurationCarFile != null ) ?
                this.configurationCarFile.getEntityTypeDefinitions() :
                Collections.emptyList();
    }

    /**
     * Unlike getEntityTypeDefinitions, this getter and the next two read configurationCarFile
     * without a null check. Called before deployItems has loaded the file, they throw
     * NullPointerException.
     */
    public List<StageMetadata> getStageMetadatas() { return configurationCarFile.getStageMetadatas();  }

    public List<ActivityMetadata> getActivityMetadatas() { return configurationCarFile.getActivityMetadatas(); }

    public Collection<DataflowTemplateSpecification> getDataflowTemplateSpecifications() { return configurationCarFile.getDataflowTemplates(); }

    /**
     * Uses the same null guard as getEntityTypeDefinitions, returning an immutable empty list
     * until deployItems has run.
     */
    public List<ReportTemplateDefinition> getReportTemplateDefinitions() {
        //The configuration CAR file is not loaded until the items are deployed
        return ( this.configurationCarFile != null ) ?
                this.configurationCarFile.getReportTemplates() :
                Collections.emptyList();
    }

    /**
     * The result is the inherited name followed by the literal suffix.
     */
    @Override
    protected String getContextName() { return super.getContextName() + CONFIGURATION_CONTEXT; }

    /**
     * Order matters here: the CAR file is built first, from the context's class loader and
     * jsonObjectMapper, so that mapper must already be set. Only afterwards are the platform
     * singletons added to the context.
     */
    protected void deployItems(GenericApplicationContext appContext) throws DeploymentException {
        logger.debug("Deploying configuration bean registry: {}", appContext.getDisplayName());
        // If the ConfigurationCarFile constructor throws, the assignment does not happen,
        // configurationCarFile keeps its previous value, and updateApplicationContext is never
        // reached.
        this.configurationCarFile = new ConfigurationCarFile(getCarMetadata(), getUrl(), appContext.getClassLoader(), this.jsonObjectMapper);

        // Registers fixed bean names, so a second deployItems call with the same context fails at
        // the first name that is already bound.
        updateApplicationContext(appContext);
    }

    /**
     * Only logs at info level. The singletons and post-processors added in deployItems are not
     * removed from the context here.
     */
    protected void undeployItems(GenericApplicationContext appContext) {
        logger.info("Undeploying configuration bean registry: {}", appContext.getDisplayName());
    }

    /**
     * None of the setters below checks for null. A null in a field registered directly makes
     * registerSingleton throw IllegalArgumentException during deployItems. Fields used only inside
     * wrappers fail later instead, on the first delegated call.
     */
    private EntityManager entityManager;
    void setEntityManager(EntityManager entityManager) { this.entityManager = entityManager; }

    private RelationshipManager relationshipManager;
    /**
     * Public, like the graph provider, metadata, conversion and encrypt text manager setters. The
     * remaining setters are package-private and can only be called from this package.
     */
    public void setRelationshipManager(RelationshipManager relationshipManager) { this.relationshipManager = relationshipManager; }

    private GraphProvider graphProvider;
    public void setGraphProvider(GraphProvider graphProvider) { this.graphProvider = graphProvider; }

    /**
     * The same factory instance is also registered as Platform.LockFactory, so both bean names
     * resolve to one object.
     */
    private EntityCacheFactory entityCacheFactory;
    void setEntityCacheFactory(EntityCacheFactory entityCacheFactory) { this.entityCacheFactory = entityCacheFactory; }

    /**
     * Used twice: passed to ConfigurationCarFile when reading the CAR contents, and registered as
     * Platform.ObjectMapper.
     */
    private ObjectMapper jsonObjectMapper;
    void setJsonObjectMapper(ObjectMapper jsonObjectMapper) { this.jsonObjectMapper = jsonObjectMapper; }

    /**
     * Registered as its own bean, Platform.ObjectDataBeanMapper, separate from
     * Platform.ObjectMapper.
     */
    private ObjectMapper jsonDataBeanObjectMapper;
    void setJsonDataBeanObjectMapper(ObjectMapper jsonDataBeanObjectMapper) { this.jsonDataBeanObjectMapper = jsonDataBeanObjectMapper; }

    private RemoteManagerProxyFactory remoteManagerProxyFactory;
    void setRemoteManagerProxyFactory(RemoteManagerProxyFactory remoteManagerProxyFactory) { this.remoteManagerProxyFactory = remoteManagerProxyFactory; }

    /**
     * One instance serves two roles: it is handed to the metadata persister post-processor and
     * also registered as Platform.MetadataPersisterProvider.
     */
    private PlatformMetadataConfigurationManager platformMetadataConfigurationManager;
    public void setPlatformMetadataConfigurationManager(PlatformMetadataConfigurationManager platformMetadataConfigurationManager) {
        this.platformMetadataConfigurationManager = platformMetadataConfigurationManager;
    }

    private ProductSecurityManager productSecurityManager;
    void setProductSecurityManager(ProductSecurityManager productSecurityManager) { this.productSecurityManager = productSecurityManager; }

    /**
     * Not registered as it is: the context gets a ProductAclManagerProxy that captures this value
     * at deploy time.
     */
    private ProductAclManager productAclManager;
    void setProductAclManager(ProductAclManager productAclManager) { this.productAclManager = productAclManager; }

    private ResourceConnectionProvider resourceConnectionProvider;
    void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) { this.resourceConnectionProvider = resourceConnectionProvider; }

    /**
     * The anonymous configurator registered in the context reads this field on every call.
     * Replacing it after deployment therefore changes where those calls go.
     */
    private ResourceConnectionConfigurator resourceConnectionConfigurator;
    void setResourceConnectionConfigurator(ResourceConnectionConfigurator resourceConnectionConfigurator) { this.resourceConnectionConfigurator = resourceConnectionConfigurator; }

    /**
     * Wrapped in a PlatformInfoProxy at deploy time instead of being registered directly.
     */
    private PlatformInfo platformInfo;
    void setPlatformInfo(PlatformInfo platformInfo) { this.platformInfo = platformInfo; }

    private IndexClientConfig indexClientConfig;
    void setIndexClientConfig(IndexClientConfig indexClientConfig) { this.indexClientConfig = indexClientConfig; }

    /**
     * Registered under the name Platform.IndexClientFactory.
     */
    private RestClientFactory restClientFactory;
    void setRestClientFactory(RestClientFactory restClientFactory) { this.restClientFactory = restClientFactory; }

    private SettingManager settingManager;
    void setSettingManager(SettingManager settingManager) { this.settingManager = settingManager; }

    private AuditLogger auditLogger;
    void setAuditLogger(AuditLogger auditLogger) { this.auditLogger = auditLogger; }

    private TypeConfigurationManager typeConfigurationManager;
    void setTypeConfigurationManager(TypeConfigurationManager typeConfigurationManager) { this.typeConfigurationManager = typeConfigurationManager; }

    /**
     * Passed to the complex type post-processor, and read again on each call by the
     * Platform.ConversionManager lambda.
     */
    private ConversionConfigurationManager conversionConfigurationManager;
    public void setConversionConfigurationManager(ConversionConfigurationManager conversionConfigurationManager) {
        this.conversionConfigurationManager = conversionConfigurationManager;
    }

    private ProductJobExecutor productJobExecutor;
    void setProductJobExecutor(ProductJobExecutor productJobExecutor) { this.productJobExecutor = productJobExecutor; }

    private SeparatorManager separatorManager;
    void setSeparatorManager(SeparatorManager separatorManager) { this.separatorManager = separatorManager; }

    private DataBeanConverter dataBeanConverter ;
    void setDataBeanConverter(DataBeanConverter dataBeanConverter) { this.dataBeanConverter = dataBeanConverter; }

    /**
     * Not captured at deploy time: the anonymous NoHostOpVerifierManager wrapper reads this field
     * on each call.
     */
    private NoHostOpVerifierManager noHostOpVerifierManager;
    void setNoHostOpVerifierManager(NoHostOpVerifierManager noHostOpVerifierManager){ this.noHostOpVerifierManager = noHostOpVerifierManager;}

    private EncryptTextManager encryptTextManager;
    public void setEncryptTextManager(EncryptTextManager encryptTextManager) { this.encryptTextManager = encryptTextManager; }

    /**
     * Package-private, so only code in this package can create a deployment; the CarInfo goes
     * straight to the base constructor.
     */
    ConfigurationCarDeployment(CarInfo carInfo) { super(carInfo); }

    //Adds platform configuration to application context
    private void updateApplicationContext(GenericApplicationContext appContext) {
        //Add platform instances to beans context
        appContext.getBeanFactory().registerSingleton("Platform.EntityManager", this.entityManager);
        // registerSingleton adds fully built objects without creating them through the bean
        // factory. The post-processors added further down are therefore not applied to any of
        // these singletons.
        appContext.getBeanFactory().registerSingleton("Platform.RelationshipManager", this.relationshipManager);
        appContext.getBeanFactory().registerSingleton("Platform.GraphProvider", this.graphProvider);
        appContext.getBeanFactory().registerSingleton("Platform.EntityCacheFactory", this.entityCacheFactory);
        // The same object as on the line above, registered under a second name.
        appContext.getBeanFactory().registerSingleton("Platform.LockFactory", this.entityCacheFactory);
        appContext.getBeanFactory().registerSingleton("Platform.ObjectMapper", this.jsonObjectMapper);
        appContext.getBeanFactory().registerSingleton("Platform.ObjectDataBeanMapper", this.jsonDataBeanObjectMapper);
        appContext.getBeanFactory().registerSingleton("Platform.RemoteManagerProxyFactory", this.remoteManagerProxyFactory);
        appContext.getBeanFactory().registerSingleton("Platform.ProductSecurityManager", this.productSecurityManager);
        // The proxy holds the reference taken now, so a later setProductAclManager call does not
        // change the registered bean. The bean also exposes only the ProductAclManager methods.
        appContext.getBeanFactory().registerSingleton("Platform.ProductAclManager", new ProductAclManagerProxy(this.productAclManager));
        // Anonymous delegate that reads the noHostOpVerifierManager field on every call instead of
        // keeping its own reference.
        appContext.getBeanFactory().registerSingleton("Platform.NoHostOpVerifierManager", new NoHostOpVerifierManager(){

            @Override
            public boolean isNoHostOpVerifierConfiguration() {
               // Throws NullPointerException if the field is still null when this is called.
               return noHostOpVerifierManager.isNoHostOpVerifierConfiguration();
            }

            @Override
            public void setNoHostOpVerifierConfiguration(boolean NoHostOpVerifier) {
                // Writes pass straight through, so setting the flag through the context bean
                // changes the platform manager's setting.
                noHostOpVerifierManager.setNoHostOpVerifierConfiguration(NoHostOpVerifier);
            }

        });

        //Register the complex type post processor
        ComplexTypesConfigurationPostProcessor ctpp = new ComplexTypesConfigurationPostProcessor(typeConfigurationManager, this.conversionConfigurationManager);
        // Added before the metadata persister post-processor. Spring applies manually added
        // post-processors in the order they were added, so complex type processing sees each newly
        // created bean first.
        appContext.getBeanFactory().addBeanPostProcessor(ctpp);

        //Also register the metadata persister annotation post processor
        MetadataPersisterAnnotationPostProcessor metadataPersisterAnnotationPostProcessor = new MetadataPersisterAnnotationPostProcessor();
        // The provider must be set before the processor is added, because beans created afterwards
        // pass through it.
        metadataPersisterAnnotationPostProcessor.setPlatformMetadataConfigurationProvider(this.platformMetadataConfigurationManager);
        appContext.getBeanFactory().addBeanPostProcessor(metadataPersisterAnnotationPostProcessor);
        // Also registered under a plain name so that this same processor instance can be looked up
        // from the context.
        appContext.getBeanFactory().registerSingleton("metadataPersisterAnnotation.PostProcessor", metadataPersisterAnnotationPostProcessor);
        // The same manager instance that was just handed to the post-processor.
        appContext.getBeanFactory().registerSingleton("Platform.MetadataPersisterProvider", this.platformMetadataConfigurationManager);
        appContext.getBeanFactory().registerSingleton("Platform.ResourceConnectionProvider", this.resourceConnectionProvider);
        //Resource connection configurator that delegates to the platform configurator
        appContext.getBeanFactory().registerSingleton("Platform.ResourceConnectionConfigurator", new ResourceConnectionConfigurator() {

                // Both methods forward to the resourceConnectionConfigurator field as it stands
                // when each call is made.
                @Override
                public void createConnection(ResourceConnectionType type, String connectionName, Boolean readOnly, Map<String, Serializable> options) throws ResourceConnectionException {
                    // Exceptions thrown by the platform configurator, including
                    // ResourceConnectionException, propagate unchanged.
                    resourceConnectionConfigurator.createConnection(type, connectionName, readOnly, options);
                }

                @Override
                public Collection<String> listConnectionNamesByType(String resourceConnectionTypeName) {
                    // Returns the platform configurator's collection as is, without copying or
                    // filtering it.
                    return resourceConnectionConfigurator.listConnectionNamesByType(resourceConnectionTypeName);
                }

            }
        );
        // The proxy captures platformInfo now, so later setPlatformInfo calls do not reach the
        // registered bean.
        appContext.getBeanFactory().registerSingleton("Platform.PlatformInfo", new PlatformInfoProxy(this.platformInfo));
        appContext.getBeanFactory().registerSingleton("Platform.IndexClientConfig", this.indexClientConfig);
        // The REST client factory is exposed under this index client bean name.
        appContext.getBeanFactory().registerSingleton("Platform.IndexClientFactory",
                                                      this.restClientFactory);
        appContext.getBeanFactory().registerSingleton("Platform.SettingManager", this.settingManager);
        appContext.getBeanFactory().registerSingleton("Platform.AuditLogger", this.auditLogger);
        // The cast gives the lambda a target type, since registerSingleton accepts any Object.
        // Each call on the bean asks the manager again for its conversion configuration, so
        // callers see the current configuration rather than one fixed at deploy time.
        appContext.getBeanFactory().registerSingleton("Platform.ConversionManager", (ConversionManager)(() -> this.conversionConfigurationManager.getConversionConfiguration()));
        appContext.getBeanFactory().registerSingleton("Platform.JobExecutor", this.productJobExecutor);
        appContext.getBeanFactory().registerSingleton("Platform.SeparatorManager", this.separatorManager);
        appContext.getBeanFactory().registerSingleton("Platform.DataBeanConverter", dataBeanConverter);
        // httpClientFactory has no setter in this class; it is inherited from CarDeployment.
        appContext.getBeanFactory().registerSingleton("Platform.HttpClientFactory", httpClientFactory);
    }

    /**
     * Non-static inner class, so each instance also refers to the enclosing deployment. Its eight
     * methods forward their arguments, results and exceptions unchanged to the manager passed in.
     */
    class ProductAclManagerProxy implements ProductAclManager {

        /**
         * Fixed at construction; the proxy never rereads the outer class's field.
         */
        private ProductAclManager productAclManager;

        ProductAclManagerProxy(ProductAclManager productAclManager) {
            this.productAclManager = productAclManager;
        }

        @Override
        public int getPermissions(String entityType, String entityId) throws ProductSecurityException {
            return this.productAclManager.getPermissions(entityType, entityId);
        }

        @Override
        public void setPermissions(Securable securable) throws ProductSecurityException {
            this.productAclManager.setPermissions(securable);
        }

        @Override
        public int getPermissions(String sid, boolean principal, String entityType, String entityId) throws ProductSecurityException {
            return this.productAclManager.getPermissions(sid, principal, entityType, entityId);
        }

        @Override
        public void setPermissions(String sid, boolean principal, String entityType, String entityId, int permissionMask) throws ProductSecurityException {
            // The permission mask is passed through as given; this proxy performs no check on its
            // value.
            this.productAclManager.setPermissions(sid, principal, entityType, entityId, permissionMask);
        }

        @Override
        public void setPermissions(String sid, boolean principal, Collection<Ace> permissions) throws ProductSecurityException {
            this.productAclManager.setPermissions(sid, principal, permissions);
        }

        @Override
        public Collection<Ace> getPermissionOverrides(String sid, boolean principal) throws ProductSecurityException {
            return this.productAclManager.getPermissionOverrides(sid, principal);
        }

        @Override
        public Collection<Ace> getPermissionOverrides(String sid, boolean principal, String entityType) throws ProductSecurityException {
            return this.productAclManager.getPermissionOverrides(sid, principal, entityType);
        }

        @Override
        public Collection<ControlledEntity> getEntities(String entityType) throws ProductSecurityException {
            return this.productAclManager.getEntities(entityType);
        }
    }

    /**
     * Same pattern as ProductAclManagerProxy, applied to the four PlatformInfo getters, with the
     * delegate captured at construction.
     */
    class PlatformInfoProxy implements PlatformInfo {

        private PlatformInfo platformInfo;

        PlatformInfoProxy(PlatformInfo platformInfo) {
            this.platformInfo = platformInfo;
        }

        @Override
        public String getInstanceIdentifier() { return this.platformInfo.getInstanceIdentifier(); }

        @Override
        public boolean isClusterEnabled() { return this.platformInfo.isClusterEnabled(); }

        @Override
        public List<String> getClusterSeeds() {
            // Returns the delegate's list itself, without copying it.
            return this.platformInfo.getClusterSeeds();
        }

        @Override
        public String getClusterAddress() {
            return this.platformInfo.getClusterAddress();
        }

    }

    /**
     * Like the getters above, this needs deployItems to have run; before that configurationCarFile
     * is null and the call throws NullPointerException.
     */
    public ResourceConnectionMetadata getResourceConnectionMetadata() { return this.configurationCarFile.getResourceConnectionMetadata(); }

    /**
     * Comes from the loaded CAR file rather than from the appContext passed to deployItems, and
     * has the same deploy-first requirement.
     */
    public GenericApplicationContext getRuntimeContext() { return this.configurationCarFile.getRuntimeContext(); }

}
