/*
 * Keeps stored service configurations in step with stage descriptors: handleEvent turns the
 * registration or unregistration of a service stage into an add, add-or-update or remove call. New
 * services get a persisted entity, a logging configuration and an ACE. Each add or update then
 * pushes the configuration to every metadata persister and asks the runtime publisher to refresh
 * the service. Several steps re-read the stored record after a failure, so work already done by
 * another instance is tolerated. start must run after the setters, because it uses the entity
 * manager, the ACL manager and the event dispatcher.
 */
package com.pb.spectrum.platform.server.config.core.service.impl;

import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfigurationException;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfigurationConverter;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfigurationException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.logging.LoggingConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;
import com.pb.spectrum.platform.server.config.core.service.ServiceConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorRegisteredEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorUnregisteredEvent;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.service.ServiceRuntimePublisher;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager for service configuration
 */

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ServiceConfigurationManager", 
				 description = "Service Configuration Manager")
public class ServiceConfigurationManagerImpl implements EventListener<StageDescriptorEvent>, ServiceConfigurationManager {
    /**
     * The log category is the interface class, not this implementation, so log settings must
     * target ServiceConfigurationManager.
     */
    private static final Logger logger = LoggerFactory.getLogger(ServiceConfigurationManager.class);

    private EntityManager entityManager;
    private AclConfigurationManager aclConfigurationManager;
    private PlatformMetadataConfigurationManager platformMetadataConfigurationManager;

    private ServiceRuntimePublisher serviceRuntimePublisher;
    private LoggingConfigurationManager loggingConfigurationManager;
    private ProductEventRuntimePublisher eventDispatcher;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }
    
    public void setPlatformMetadataConfigurationManager(PlatformMetadataConfigurationManager platformMetadataConfigurationManager) {
    	this.platformMetadataConfigurationManager = platformMetadataConfigurationManager;
    }

    public void setServiceRuntimePublisher(ServiceRuntimePublisher serviceRuntimePublisher) {
        this.serviceRuntimePublisher = serviceRuntimePublisher;
    }

    public void setLoggingConfigurationManager(LoggingConfigurationManager loggingConfigurationManager) {
        this.loggingConfigurationManager = loggingConfigurationManager;
    }

    public void setEventDispatcher(ProductEventRuntimePublisher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    
    /**
     * Registers the entity type before any query or persist. It then registers the
     * 'Platform.Service' ACL type that the permission checks below refer to, and subscribes to
     * both stage descriptor events so handleEvent starts receiving them.
     */
    public void start() {
        entityManager.registerEntity(ServiceConfiguration.class);        
        aclConfigurationManager.registerType("Platform.Service", 35, true);
        eventDispatcher.registerListener(this, StageDescriptorRegisteredEvent.class);
        eventDispatcher.registerListener(this, StageDescriptorUnregisteredEvent.class);
    }

    /**
     * Undoes only the two listener registrations; the entity and ACL type registrations made in
     * start remain.
     */
    public void stop() {
        eventDispatcher.unregisterListener(this, StageDescriptorRegisteredEvent.class);
        eventDispatcher.unregisterListener(this, StageDescriptorUnregisteredEvent.class);
    }

    /**
     * The caller needs READ permission on this service name. Methods in this class treat a null
     * result from the lookup as "not stored".
     */
    @Override
    @PreAuthorize("hasPermission(#serviceName, 'Platform.Service', 'READ')")
    public ServiceConfiguration getService(String serviceName) {
        logger.trace("Getting service {}", serviceName);
        return performGet(serviceName);
    }

    /**
     * Loads every stored configuration, then Spring Security's post-filter drops each entry whose
     * name the caller cannot READ, so different callers can see lists of different sizes.
     */
    @Override
    @ManagedAttribute(description = "Get all deployed services")
    @PostFilter("hasPermission(filterObject.name, 'Platform.Service', 'READ')")
    public Collection<ServiceConfiguration> listServices() {
        Select select = entityManager.createStatementBuilder().select(ServiceConfiguration.class);
        Query<ServiceConfiguration> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * An existing record is left as it is, but in both cases the persister links are added and the
     * runtime refresh is published. Any exception is logged at info level and wrapped.
     */
    @Override
    @Transactional
    public void addService(ServiceConfiguration service, List<Option> options) throws ServiceConfigurationException {
        try {
            ServiceConfiguration currentService = performGet(service.getName());
            if (currentService == null) {
                addService(service);
            }
            addPersisterLinks(service);
            serviceRuntimePublisher.updateService(service.getName());
        } catch (Exception e) {
            logger.info("{}",e.getMessage());
            throw new ServiceConfigurationException(e);
        }
    }

    /**
     * Handles three cases. With no stored record, a new one is added. A stored record equal to the
     * incoming one is kept unchanged. A different one has its old persister links removed and is
     * then overwritten. After each case the incoming configuration is pushed to the persisters and
     * republished, even when nothing changed.
     */
    @Override
    @Transactional
    public void addOrUpdateService(ServiceConfiguration service, List<Option> options) throws ServiceConfigurationException {
        try {
            ServiceConfiguration currentService = performGet(service.getName());
            if(currentService!=null)
            {
                //only update if service configuration is different
                if (!currentService.equals(service))
                {
                	// Uses the stored configuration before updateService overwrites it, so the
                	// persisters remove what they saved earlier.
                	removePersisterLinks(currentService);
                    updateService(service, currentService);
                }
            }
            else
            {
                addService(service);
            }
            addPersisterLinks(service);
            serviceRuntimePublisher.updateService(service.getName());
        } catch (Exception e) {
            logger.info("{}",e.getMessage());
            throw new ServiceConfigurationException(e);
        } 
    }
    
    /**
     * Fetches every ServiceConfiguration persister with the '*' selector and hands each one the
     * configuration; a null collection means nothing to notify. A persister exception reaches the
     * public caller, which wraps it.
     */
    @SystemMethod
    private void addPersisterLinks(ServiceConfiguration updatedService)
    {
    	Collection<MetadataPersister<ServiceConfiguration>> persisters = platformMetadataConfigurationManager.getMetadataPersisters(ServiceConfiguration.class, "*");
        if (persisters != null) 
        {
            for (MetadataPersister<ServiceConfiguration> persister : persisters) 
            {
                persister.persist(updatedService);
            }
        }
    }

    /**
     * Mirror of addPersisterLinks that calls remove instead of persist.
     */
    @SystemMethod
    private void removePersisterLinks(ServiceConfiguration currentService)
    {
    	Collection<MetadataPersister<ServiceConfiguration>> persisters = platformMetadataConfigurationManager.getMetadataPersisters(ServiceConfiguration.class, "*");
        if (persisters != null) 
        {
            for (MetadataPersister<ServiceConfiguration> persister : persisters) 
            {
                persister.remove(currentService);
            }
        }
    }

    /**
     * Persists the record, then adds a logging configuration whose logger is the component prefix
     * plus the name (for a service named Geocode, com.g1.dcg.component.Geocode), then creates an
     * ACE. On any failure the record is read back. If it now exists, because this call persisted
     * it before a later step failed or another instance stored it, the failure is only logged.
     * Only a missing record raises.
     */
    private void addService(ServiceConfiguration service) throws ServiceConfigurationException {
        ServiceConfiguration addedService;
        try {
            performAdd(service);
            loggingConfigurationManager.addLoggingConfiguration(service.getName(), "com.g1.dcg.component." + service.getName());
            aclConfigurationManager.createAce("Platform.Service", service.getName());
            addedService = service;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            addedService = performGet(service.getName());
            if (addedService == null) {
                throw new ServiceConfigurationException(e);
            } else {
                // Service is already known to the connection shard so just stay with the current values.
            }
        }
        // Logs either the input or the record read back after a tolerated failure.
        logger.debug("Adding service {}", addedService);
    }

    /**
     * Changes the stored instance in place, taking the attributes and server id from newService
     * before persisting.
     */
    @PreAuthorize("hasPermission(#currentService.name, 'Platform.Service', 'WRITE')")
    private void updateService(ServiceConfiguration newService, ServiceConfiguration currentService) {
        logger.debug("Updating service {}", currentService);
        currentService.overwriteAttributes(newService);
        currentService.setServerId(newService.getServerId());
        // If the persist fails, the record is read again. When the fresh copy differs from the
        // merged instance, the merged values are copied onto it and persisted again, and an
        // exception from that second persist propagates. When they are equal, the update counts as
        // done.
        try {
            performUpdate(currentService);
        } catch (Exception e) {
            // Someone else has updated the service
            ServiceConfiguration existingService = performGet(newService.getName());
            if (!existingService.equals(currentService)) {
                // Keep the values of the existing service
                existingService.overwriteAttributes(currentService);
                existingService.setServerId(currentService.getServerId());
                performUpdate(existingService);
            } else {
                // Leave the current service unchanged
            }
        }
    }

    /**
     * A null name is ignored. If another instance removed the record first, the method returns
     * without touching logging. Otherwise, whether this call removed the record or none was found,
     * the logging configuration com.g1.dcg.component.<name> is removed, and its failures are
     * wrapped.
     */
    @Override
    @Transactional
    public void removeService(String serviceName) throws ServiceConfigurationException {
        if (serviceName == null) {
            return;
        } else {
            ServiceConfiguration svc = performGet(serviceName);

            if (svc != null) {
                boolean removedByThisInstance = performRemove(svc);
                if (!removedByThisInstance) {
                    // Removal of the service is done by another connection shard instance
                    return;
                }
            }
            try {
                loggingConfigurationManager.removeLoggingConfiguration("com.g1.dcg.component." + serviceName);
            } catch (LoggingConfigurationException | ServiceRuntimeException e) {
                throw new ServiceConfigurationException(e);
            }
        }
    }

    /**
     * performAdd and performUpdate both call entityManager.persist and differ only in their trace
     * messages.
     */
    private void performAdd(ServiceConfiguration service) {
        logger.trace("addPersistedService: {}", service.getName());
        entityManager.persist(service);
        logger.trace("Service {} added", service.getName());
    }

    private void performUpdate(ServiceConfiguration service) {
        logger.trace("updatePersistedService: {}", service.getName());
        entityManager.persist(service);
        logger.trace("Service {} updated", service.getName());
    }

    /**
     * Returns true when this call deleted the record, and false when the record was already gone
     * or the argument is null. A PersistenceException triggers a fresh lookup: if the record is
     * still present, the delete really failed and the exception is rethrown. That catch comes
     * before the RuntimeException catch so it always gets this check. Checked exceptions are
     * wrapped.
     */
    private boolean performRemove(ServiceConfiguration service) throws ServiceConfigurationException {
        if (service != null) {
            try {
                entityManager.remove(ServiceConfiguration.class, service.getName());
                return true;
            } catch (PersistenceException e) {
                // Not removed by us, see if the service is removed by someone else
                ServiceConfiguration removedService = entityManager.find(ServiceConfiguration.class, service.getName());
                if(removedService != null)
                {
                    //Removal failed
                    throw e;
                }
                else
                {
                    //Possibly removed by another instance
                    return false;
                }
            } catch (RuntimeException e) { //Pass on runtime exceptions
                throw e;
            } catch (Exception e) { //Wrap all other exceptions into ServiceConfigurationException
                throw new ServiceConfigurationException(e);
            }
        } else {
            //Removal does nothing
            return false;
        }
    }

    /**
     * Every read goes through this lookup by name, the same key that find and remove use.
     */
    private ServiceConfiguration performGet(String name) {
        logger.trace("findServiceByName: {}", name);
        return entityManager.find(ServiceConfiguration.class, name);
    }

    /**
     * Acts only when the stage metadata is a service. A registered event is converted from the
     * stage name and stage interface. isUpdated selects addOrUpdateService; otherwise addService
     * runs, which keeps any existing record. An unregistered event removes the service only when
     * isDeleted is true.
     */
    @Override
    public void handleEvent(StageDescriptorEvent event) {
        try {
            if (event instanceof StageDescriptorRegisteredEvent) {
                StageDescriptorRegisteredEvent registeredEvent = (StageDescriptorRegisteredEvent) event;
                if (registeredEvent.getStageMetadata().isService()) {
                    String serviceName = registeredEvent.getStageMetadata().getName();
                    StageInterface stageInterface = registeredEvent.getStageMetadata().getStageInterface();

                    ServiceConfiguration serviceConfiguration = ServiceConfigurationConverter.createService(serviceName, stageInterface);

                    if (registeredEvent.isUpdated() == true) {
                        addOrUpdateService(serviceConfiguration, stageInterface.getOptions());
                    } else {
                        addService(serviceConfiguration, stageInterface.getOptions());
                    }
                }
            } else if (event instanceof StageDescriptorUnregisteredEvent) {
                StageDescriptorUnregisteredEvent unregisteredEvent = (StageDescriptorUnregisteredEvent) event;
                if (unregisteredEvent.getStageMetadata().isService() && unregisteredEvent.isDeleted() == true) {
                    removeService(unregisteredEvent.getStageMetadata().getName());
                }
            }
        } catch (ServiceConfigurationException e) {
            // handleEvent cannot declare the checked exception, so it is rethrown unchecked to the
            // dispatcher.
            throw new RuntimeException(e);
        }
    }
}
