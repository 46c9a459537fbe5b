/*
 * Builds deployments for configuration CAR archives, each bound to the tenant named in the
 * archive's metadata. The setters store platform services, start() registers this factory with the
 * CarDeployer, and the deployer then calls createDeployment for each archive. createDeployment
 * checks the archive URL, creates a tenant-specific entity manager, cache factory and audit
 * logger, and hands the same shared service references to every deployment. The setters for
 * carDeployer, entityManagerFactory, entityCacheFactoryManager and auditLogManager must run before
 * start() and createDeployment, because those fields are dereferenced directly.
 */
package com.pb.spectrum.platform.server.config.core.deploy.car;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.cache.EntityCacheFactory;
import com.pb.spectrum.api.index.IndexClientConfig;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionConfigurator;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.EntityManagerFactory;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.model.DataBeanConverter;
import com.pb.spectrum.api.platform.PlatformInfo;
import com.pb.spectrum.api.product.job.ProductJobExecutor;
import com.pb.spectrum.api.remoting.RemoteManagerProxyFactory;
import com.pb.spectrum.api.security.NoHostOpVerifierManager;
import com.pb.spectrum.api.security.ProductAclManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.setting.SettingManager;
import com.pb.spectrum.platform.server.common.audit.core.AuditLogManager;
import com.pb.spectrum.platform.server.common.cache.EntityCacheFactoryManager;
import com.pb.spectrum.platform.server.common.deploy.car.AbstractCarDeploymentFactory;
import com.pb.spectrum.platform.server.common.deploy.car.CARVerifier;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployer;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;
import com.pb.spectrum.platform.server.common.deploy.car.CarInfo;
import com.pb.spectrum.platform.server.common.deploy.car.aspects.AOPFileGenerator;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;
import com.pb.spectrum.platform.server.config.core.security.impl.EncryptTextManager;
import com.pb.spectrum.platform.server.config.core.type.TypeConfigurationManager;
import com.pb.spectrum.productsdk.api.separator.SeparatorManager;

import java.util.List;

/**
 * Factory for ConfigurationCarDeployment objects; the shared work of producing deployments from
 * CarInfo lives in AbstractCarDeploymentFactory, and this subclass only supplies the
 * createDeployment step.
 */
public class ConfigurationCarDeploymentFactory extends AbstractCarDeploymentFactory
{
    /**
     * Read only by start(), which registers this factory with it; deployment creation does not use
     * it.
     */
    private CarDeployer carDeployer;
    /**
     * Not passed to deployments; instead createDeployment calls it once per archive so each tenant
     * gets its own EntityManager.
     */
    private EntityManagerFactory entityManagerFactory;
    private RelationshipManager relationshipManager;
    private GraphProvider graphProvider;
    /**
     * Like entityManagerFactory, this is used to build a per-tenant EntityCacheFactory rather than
     * being shared as is.
     */
    private EntityCacheFactoryManager entityCacheFactoryManager;

    private TypeConfigurationManager typeConfigurationManager;
    /**
     * Every deployment receives this same list reference, so changes to its contents reach all
     * deployments that hold it.
     */
    private List<String> beanRegistries;




    private ObjectMapper jsonObjectMapper;
    private ObjectMapper jsonDataBeanObjectMapper;

    private RemoteManagerProxyFactory remoteManagerProxyFactory;

    private AOPFileGenerator aspectGenerator;

    private ClassLoaderManager classLoaderManager;

    private PlatformMetadataConfigurationManager platformMetadataConfigurationManager;

    private ProductSecurityManager productSecurityManager;
    private ProductAclManager productAclManager;
    private NoHostOpVerifierManager noHostOpVerifierManager;

    private EncryptTextManager encryptTextManager;
    private ResourceConnectionProvider resourceConnectionProvider;
    private ResourceConnectionConfigurator resourceConnectionConfigurator;
    private PlatformInfo platformInfo;

    private IndexClientConfig indexClientConfig;

    private RestClientFactory restClientFactory;

    private SettingManager settingManager;

    /**
     * Not passed on; createDeployment uses it to obtain a logger factory and then a logger, both
     * keyed by tenant name.
     */
    private AuditLogManager auditLogManager;

    private ConversionConfigurationManager conversionConfigurationManager;

    private ProductJobExecutor productJobExecutor;

    /**
     * Every deployment receives this same installer list reference.
     */
    private List<Installer> installers;

    private SeparatorManager separatorManager;

    private DataBeanConverter dataBeanConverter;

    /**
     * Leaves every field null; the setters below fill them in.
     */
    public ConfigurationCarDeploymentFactory()
    {
    }

    /**
     * Each setter only stores a reference. A deployment copies these references when it is
     * created, so calling a setter later does not change deployments that already exist.
     */
    public void setCarDeployer(CarDeployer carDeployer)
    {
        this.carDeployer = carDeployer;
    }

    public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory)
    {
        this.entityManagerFactory = entityManagerFactory;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager)
    {
        this.relationshipManager = relationshipManager;
    }

    public void setGraphProvider(GraphProvider graphProvider)
    {
        this.graphProvider = graphProvider;
    }

    public void setEntityCacheFactoryManager(EntityCacheFactoryManager entityCacheFactoryManager)
    {
        this.entityCacheFactoryManager = entityCacheFactoryManager;
    }

    public void setTypeConfigurationManager(TypeConfigurationManager typeConfigurationManager)
    {
        this.typeConfigurationManager = typeConfigurationManager;
    }

    public void setBeanRegistries(List<String> beanRegistries)
    {
        this.beanRegistries = beanRegistries;
    }




    public void setJsonObjectMapper(ObjectMapper jsonObjectMapper)
    {
        this.jsonObjectMapper = jsonObjectMapper;
    }

    public void setJsonDataBeanObjectMapper(ObjectMapper jsonDataBeanObjectMapper)
    {
        this.jsonDataBeanObjectMapper = jsonDataBeanObjectMapper;
    }


    public void setRemoteManagerProxyFactory(RemoteManagerProxyFactory remoteManagerProxyFactory)
    {
        this.remoteManagerProxyFactory = remoteManagerProxyFactory;
    }

    public void setAspectGenerator(AOPFileGenerator aspectGenerator)
    {
        this.aspectGenerator = aspectGenerator;
    }

    public void setClassLoaderManager(ClassLoaderManager classLoaderManager)
    {
        this.classLoaderManager = classLoaderManager;
    }

    public void setPlatformMetadataConfigurationManager(PlatformMetadataConfigurationManager platformMetadataConfigurationManager)
    {
        this.platformMetadataConfigurationManager = platformMetadataConfigurationManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager ){
        this.productSecurityManager = productSecurityManager;
    }

    public void setProductAclManager( ProductAclManager productAclManager ){
        this.productAclManager = productAclManager;
    }

    public void setNoHostOpVerifierManager( NoHostOpVerifierManager noHostOpVerifierManager ){
        this.noHostOpVerifierManager = noHostOpVerifierManager;
    }

    public void setResourceConnectionProvider( ResourceConnectionProvider resourceConnectionProvider ){
        this.resourceConnectionProvider = resourceConnectionProvider;
    }

    public void setResourceConnectionConfigurator( ResourceConnectionConfigurator resourceConnectionConfigurator ){
        this.resourceConnectionConfigurator = resourceConnectionConfigurator;
    }

    public void setPlatformInfo( PlatformInfo platformInfo ){
        this.platformInfo = platformInfo;
    }

    public void setIndexClientConfig( IndexClientConfig indexClientConfig ){
        this.indexClientConfig = indexClientConfig;
    }

    public void setRestClientFactory( RestClientFactory restClientFactory ){
        this.restClientFactory = restClientFactory;
    }

    public void setSettingManager( SettingManager settingManager ){
        this.settingManager = settingManager;
    }

    public void setAuditLogManager( AuditLogManager auditLogManager ){
        this.auditLogManager = auditLogManager;
    }

    public void setConversionConfigurationManager( ConversionConfigurationManager conversionConfigurationManager ){
        this.conversionConfigurationManager = conversionConfigurationManager;
    }

    public void setEncryptTextManager(EncryptTextManager encryptTextManager) {
        this.encryptTextManager = encryptTextManager;
    }

    public void setProductJobExecutor( ProductJobExecutor productJobExecutor ){
        this.productJobExecutor = productJobExecutor;
    }

    public void setSeparatorManager(SeparatorManager separatorManager) {
        this.separatorManager = separatorManager;
    }

    public void setDataBeanConverter(DataBeanConverter dataBeanConverter) {
        this.dataBeanConverter = dataBeanConverter;
    }

    public void setInstallers( List<Installer> installers ){
        this.installers = installers;
    }

    /**
     * Registers this factory so the deployer can route archives to it; if carDeployer has not been
     * set, this throws NullPointerException.
     */
    public void start()
    {
        carDeployer.registerCarDeploymentFactory(this);
    }

    @Override
    protected CarDeployment createDeployment(CarInfo carInfo) throws DeploymentException
    {
        // Because this runs first, an exception from the verifier stops the method before an
        // entity manager or cache factory exists for the archive.
        CARVerifier.verify(carInfo.getUrl());
        // The archive metadata name becomes the tenant key. For example, an archive named "acme"
        // gets an entity manager, a cache factory and an audit logger all created with "acme".
        String tenantId=carInfo.getCarMetadata().getName();
        // Created fresh for each call, so two archives with different names never share an
        // EntityManager from this factory.
        EntityManager entityManager=entityManagerFactory.createEntityManager(tenantId);
        EntityCacheFactory cacheFactory = entityCacheFactoryManager.create(tenantId);
        // The deployment gets the CarInfo at construction time; every other dependency is set
        // through the setter calls that follow.
        ConfigurationCarDeployment deployment=new ConfigurationCarDeployment(carInfo);
        deployment.setEntityManager(entityManager);
        // The services from here to setDataBeanConverter are the singletons injected into the
        // factory, passed through without change.
        deployment.setRelationshipManager(relationshipManager);
        deployment.setGraphProvider(graphProvider);
        deployment.setEntityCacheFactory(cacheFactory);
        deployment.setJsonObjectMapper(jsonObjectMapper);
        deployment.setJsonDataBeanObjectMapper(jsonDataBeanObjectMapper);
        deployment.setRemoteManagerProxyFactory(remoteManagerProxyFactory);
        deployment.setAspectGenerator(aspectGenerator);
        deployment.setBeanRegistries(beanRegistries);
        deployment.setClassLoaderManager(classLoaderManager);
        deployment.setPlatformMetadataConfigurationManager(platformMetadataConfigurationManager);
        deployment.setProductSecurityManager(productSecurityManager);
        deployment.setProductAclManager(productAclManager);
        deployment.setNoHostOpVerifierManager(noHostOpVerifierManager);
        deployment.setEncryptTextManager(encryptTextManager);
        deployment.setResourceConnectionProvider(resourceConnectionProvider);
        deployment.setResourceConnectionConfigurator(resourceConnectionConfigurator);
        deployment.setPlatformInfo(platformInfo);
        deployment.setIndexClientConfig(indexClientConfig);
        deployment.setRestClientFactory(restClientFactory);
        deployment.setSettingManager(settingManager);
        deployment.setSeparatorManager(separatorManager);
        deployment.setDataBeanConverter(dataBeanConverter);
        // The metadata name is used twice, once to pick the logger factory and once as the logger
        // name, so for archive "acme" the logger is "acme" from the "acme" factory. This calls
        // getCarMetadata() again rather than reusing tenantId, but the value is the same.
        AuditLogger auditLogger = auditLogManager.getLoggerFactory(carInfo.getCarMetadata().getName()).getLogger(carInfo.getCarMetadata().getName());
        deployment.setAuditLogger(auditLogger);
        deployment.setTypeConfigurationManager(typeConfigurationManager);
        deployment.setConversionConfigurationManager(conversionConfigurationManager);
        deployment.setProductJobExecutor(productJobExecutor);
        // httpClientFactory is not declared in this class, so it comes from
        // AbstractCarDeploymentFactory; like the other shared services, it is passed as a
        // reference.
        deployment.setHttpClientFactory(httpClientFactory);
        deployment.setInstallers( installers );
        // The deployment is returned fully wired; this method does not start it or call any
        // lifecycle method on it.
        return deployment;
    }
}
