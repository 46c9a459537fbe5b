/*
 * Coordinates product resource configurations across the persistent store, the runtime publisher,
 * ACL checks and expiration settings, and tracks which products and modules are registered.
 * Create, update and delete validate the identifier and check the caller's permission against the
 * type 'DB Resource.' plus the module label taken from the registrations. They then publish to the
 * runtime and change the store; on failure they try to undo partial work and rethrow as
 * ProductResourceConfigurationException, while AccessDeniedException passes through unchanged.
 * Registrations, and a synchronized map of remote server descriptors keyed product:module, are
 * held in memory; listing descriptors merges the remote entries with locally stored
 * configurations.
 */
package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.g1.dcg.server.security.RoleConstants;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.server.common.api.ThrowableUtil;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.api.resource.ProductModuleRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductRegistrations;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceDescriptor;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationConfigurationManager;
import com.pb.spectrum.platform.server.config.core.resource.ProductResourceConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.resource.ProductResourceRuntimePublisher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages product resource configurations.
 *
 */
public class ProductResourceConfigurationManagerImpl implements ProductResourceConfigurationManager, RoleConstants {
	private final static Logger logger = LoggerFactory.getLogger(ProductResourceConfigurationManager.class);
	/**
	 * Server id put on the descriptors built from this server's stored configurations in
	 * listProductResourceDescriptors, alongside remote descriptors that carry their own server
	 * ids.
	 */
	private final static String LOCAL_SERVER = "1";

	private ProductResourceRuntimePublisher productResourceRuntimePublisher;
	private ProductResourceConfigurationStore store;
	private AclConfigurationManager aclConfigurationManager;
	private ExpirationConfigurationManager expirationConfigurationManager;
	private AclSecurityHelper aclSecurityHelper;

	/**
	 * In-memory registry of products and modules, filled by registerResourceManager and pruned by
	 * unregisterResourceManager. Its module labels form the ACL type names used by every
	 * permission check in this class.
	 */
	private ProductRegistrations productRegistrations = new ProductRegistrations();
	/**
	 * The map itself is synchronized; the inner sets are plain HashSets, mutated only inside this
	 * class's synchronized methods.
	 */
	private Map<String, Set<ProductResourceDescriptor>> productResourceDescriptors;
 
	
	/**
	 * Default constructor
	 */
	public ProductResourceConfigurationManagerImpl() {
		productResourceDescriptors = Collections.synchronizedMap(new HashMap<String, Set<ProductResourceDescriptor>>());
	}

	/**
	 * Dependency setters
	 */
	public void setExpirationConfigurationManager(ExpirationConfigurationManager expirationConfigurationManager) {
		this.expirationConfigurationManager = expirationConfigurationManager;
	}

	public void setProductResourceRuntimePublisher(ProductResourceRuntimePublisher runtimePublisher) {
		productResourceRuntimePublisher = runtimePublisher;
	}

	public void setProductResourceConfigurationStore(ProductResourceConfigurationStore store) {
		this.store = store;
	}

	public void setAclConfigurationManager(AclConfigurationManager mgr) {
		aclConfigurationManager = mgr;
	}

	public void setAclSecurityHelper(AclSecurityHelper helper) {
		aclSecurityHelper = helper;
	}

	/**
	 * Starts and stops the Product resource manager.
	 */
	public void start() {
	}

	/**
	 * Drops every remote descriptor; registrations and stored configurations are left as they are.
	 */
	public void stop() {
		// Remove all remote resources
		productResourceDescriptors.clear();
	}

	@Override
	public ProductRegistrations getProductRegistrations() {
		return productRegistrations;
	}

	/**
	 * {@inheritDoc}
	 */
	public void create(ProductResourceConfiguration resourceConfiguration) throws ProductResourceConfigurationException {
		ProductResourceIdentifier id = resourceConfiguration.getId();

		try {
			checkConfiguration(resourceConfiguration);

			// If a resource with the same product, module and name is already stored, create does
			// nothing: nothing is published, stored or granted, and no error is raised.
			ProductResourceConfiguration currentConfiguration = convert(store.get(id.getProduct(), id.getModule(), id.getName()));
			if (currentConfiguration == null) {
				logger.debug("Creating configuration {}", resourceConfiguration);

				String displayName = productRegistrations.getModuleLabel(id.getProduct(), id.getModule());
				// Permission is checked on the resource name under the type 'DB Resource.<module
				// label>'; e.g. module label Geo gives 'DB Resource.Geo'.
				if (!aclConfigurationManager.hasPermission(id.getName(), "DB Resource." + displayName, SpectrumPermission.CREATE.getMask())) {
					throw new AccessDeniedException("Not authorized to create resource");
				}

				
				// Order is runtime publish, then store, then ACE creation; a failure at any step
				// lands in the catch, which deletes whatever was already created.
				this.productResourceRuntimePublisher.createProductResource(resourceConfiguration);
				store.create(convert(resourceConfiguration));
				aclConfigurationManager.createAce("DB Resource." + displayName, id.getName());
			}
		} catch (AccessDeniedException e) {
			// A denial is rethrown as is, so the caller sees an authorization failure rather than
			// a configuration error, and the cleanup below is skipped.
			throw e;
		} catch (Throwable e) {
			logger.debug("Error creating DB Resource", e);
			Throwable rootCause = ThrowableUtil.getRootCause(e);
			
			// Cleanup any partial config.
			try {
				// Cleanup goes through delete, which needs DELETE permission and removes the store
				// row, runtime resource, ACE and expiration settings. If it fails, its root cause
				// is reported instead of the original one.
				delete(resourceConfiguration.getId());
			} catch (Throwable e2) {
				logger.debug("Error deleting DB Resource due to error", e2);
				Throwable rootDeleteCause = ThrowableUtil.getRootCause(e2);
				throw new ProductResourceConfigurationException(rootDeleteCause, "Error deleting DB Resource " + resourceConfiguration.getId() + " due to error");
			}
			// Embeds the root cause's message; e.g. a root cause 'timeout' yields 'Error creating
			// DB Resource [timeout]'.
			throw new ProductResourceConfigurationException(rootCause, "Error creating DB Resource [" + rootCause.getMessage() + "]");
		}
	}

	/**
	 * Synchronized with unregisterResourceManager and the remote descriptor methods so that these
	 * changes do not interleave. Each module is first written to the store, with its product and
	 * module rows upserted, and only then merged into the in-memory registry.
	 */
	public synchronized void registerResourceManager(ProductRegistration productRegistration) {
		final String productName = productRegistration.getName();
		String productLabel = productRegistration.getLabel();

		// Update the DB
		productRegistration.getModules().forEach(m -> {
			try {
				// The lambda cannot throw the checked exception, so it is wrapped in
				// RuntimeException. A failure stops the loop and leaves the in-memory registry
				// unchanged, while modules written earlier stay in the store.
				store.register(productName, productLabel, m.getName(), m.getLabel());
			} catch (ProductResourceConfigurationException e) {
				throw new RuntimeException(e);
			}
		});

		// Update or add product entry to resource map.
		ProductRegistration product = productRegistrations.getProductResourceManager(productName);
		// A new product registration is stored as given. For a known product, its modules are
		// added one by one to the existing entry, and the new label reaches only the store, not
		// the in-memory entry.
		if (product == null) {
			productRegistrations.addProductResourceManager(productRegistration);
		} else {
			productRegistration.getModules().forEach(product::addModule);
		}
	}

	/**
	 * Removes one module from the in-memory registry only; store rows stay. When the product's
	 * last module is removed, the product entry goes too; an unknown product is ignored.
	 */
	public synchronized void unregisterResourceManager(String product, String module) {
		ProductRegistration productRegistration = productRegistrations.getProductResourceManager(product);
		if (productRegistration != null) {
			productRegistration.removeModule(module);
			if (productRegistration.getModules().size() == 0) {
				productRegistrations.removeProductResourceManager(product);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(ProductResourceConfiguration resourceConfiguration) throws ProductResourceConfigurationException {
		ProductResourceIdentifier id = resourceConfiguration.getId();
		// Captures the stored configuration before anything changes, as the snapshot for rollback;
		// it is null when the resource does not exist yet.
		ProductResourceConfiguration currentConfiguration = convert(store.get(id.getProduct(), id.getModule(), id.getName()));

		try {
			checkConfiguration(resourceConfiguration);
			if (logger.isDebugEnabled()) {
				logger.debug("Updating configuration " + resourceConfiguration);
			}
			
			String displayName = productRegistrations.getModuleLabel(id.getProduct(), id.getModule());
			// Requires WRITE on the resource; a denial propagates unchanged, with no rollback.
			if (!aclConfigurationManager.hasPermission(id.getName(), "DB Resource." + displayName, SpectrumPermission.WRITE.getMask())) {
				throw new AccessDeniedException("Not authorized to update resource");
			}

			// The runtime is updated before the store, so a store failure leaves the runtime
			// holding the new configuration until the rollback below runs.
			this.productResourceRuntimePublisher.updateProductResource(resourceConfiguration);
			store.update(convert(resourceConfiguration));
		} catch (AccessDeniedException e) {
			throw e;
		} catch (Throwable e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error updating DB Resource", e);
			}
			Throwable rootCause = ThrowableUtil.getRootCause(e);

			// Attempt to roll back by deleting and recreating the resource with the old configuration.
			try {
				// Rollback deletes the resource and, if one existed, recreates it from the
				// snapshot through create, which checks CREATE permission again and publishes to
				// the runtime again.
				delete(id);
				if (currentConfiguration != null) {
					create(currentConfiguration);
				}
			} catch (Throwable e2) {
				if (logger.isDebugEnabled()) {
					logger.debug("Error replacing DB Resource due to error", e2);
				}
				rootCause = ThrowableUtil.getRootCause(e2);

				// Rollback failed: remove the resource, then report the failure.
				delete(id);
				throw new ProductResourceConfigurationException(rootCause, "Error replacing DB Resource due to error");
			}
			throw new ProductResourceConfigurationException(rootCause, "Error updating DB Resource");
		}
	}

	public Collection<ProductResourceConfiguration> listAllProductResourceConfigurations() throws ProductResourceConfigurationException {
		// Converts every stored instance without permission filtering. convert rebuilds each
		// identifier from the module's product name, the module name and the resource name.
		return store.listAll().stream().map(this::convert).collect(Collectors.toList());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ProductResourceConfiguration> listProductResourceConfigurations() throws ProductResourceConfigurationException {
		Collection<ProductResourceConfiguration> configs = new ArrayList<>();
		for (ProductResourceConfiguration config : listAllProductResourceConfigurations()) {
			try {
				// Keeps a configuration when the caller holds any of READ, WRITE, DELETE or
				// EXECUTE on it; all four checks run because |= does not short-circuit. A
				// ProductResourceConfigurationException for one entry is logged and skips only
				// that entry.
				String type = "DB Resource." + productRegistrations.getModuleLabel(config.getId().getProduct(), config.getId().getModule());
				boolean hasPermission = aclSecurityHelper.hasPermission(config.getId().getName(), type, ProductSecurityPermission.READ);
				hasPermission |= aclSecurityHelper.hasPermission(config.getId().getName(), type, ProductSecurityPermission.WRITE);
				hasPermission |= aclSecurityHelper.hasPermission(config.getId().getName(), type, ProductSecurityPermission.DELETE);
				hasPermission |= aclSecurityHelper.hasPermission(config.getId().getName(), type, ProductSecurityPermission.EXECUTE);
				if (hasPermission) {
					configs.add(config);
				}
			} catch (ProductResourceConfigurationException e) {
				logger.debug("Problem loading resource manager for: " + config);
			}
		}

		return configs;
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<ProductResourceConfiguration> listProductResourceConfigurations(String product, String module) throws ProductResourceConfigurationException {
		
		// Unlike the all-resources listing, this reads only the given product and module. It hands
		// the list to the ACL helper with the same four permissions, using the resource name as
		// the object id, and returns that same list.
		String displayName = productRegistrations.getModuleLabel(product, module);
		
		// Get the configurations
		Collection<ProductResourceConfiguration> configs = store.list(product, module).stream().map(this::convert).collect(Collectors.toList());

		// Filter the collection
		aclSecurityHelper.filterCollection(configs, "DB Resource." + displayName, 
				Arrays.asList(ProductSecurityPermission.READ, ProductSecurityPermission.WRITE, ProductSecurityPermission.DELETE, ProductSecurityPermission.EXECUTE), (IdRetrievalStrategy & Serializable)obj -> obj != null ? ((ProductResourceConfiguration)obj).getId().getName()  : null);

		return configs;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isProductResourceConfigurationExist(String product, String module, String name) {
		// Reads the store directly, with no permission check.
		return store.get(product, module, name) != null;
	}

	/**
	 * Retrieve all descriptors for this product module, local or remote.
	 */
	@Override
	public Collection<ProductResourceDescriptor> listProductResourceDescriptors(String product, String module) {
		// Merges the remote descriptors for product:module with one LOCAL_SERVER descriptor per
		// stored configuration the caller may access. Failures while listing local configurations
		// are swallowed, so the result can hold only remote entries.
		Set<ProductResourceDescriptor> fullSet = new HashSet<>();

		// The shared inner set is copied into fullSet, so the caller never receives it directly.
		Set<ProductResourceDescriptor> descriptors = productResourceDescriptors.get(createKey(product, module));
		if (descriptors != null) {
			fullSet.addAll(descriptors);
		}

		try {
			for (ProductResourceConfiguration config : listProductResourceConfigurations(product, module)) {
				fullSet.add(new ProductResourceDescriptor(config.getId().getName(), LOCAL_SERVER));
			}
		} catch (ProductResourceConfigurationException e) {
			// ignore
		}
		return fullSet;
	}

	public ProductModuleRegistration getProductModule(String productName, String moduleName) throws ProductResourceConfigurationException {
		// Returns null for an unknown module; otherwise builds a registration from the stored
		// product label and the module's label, memory limits, VM arguments, Java properties and
		// environment variables.
		ProductResourceModule module = store.getModule(productName, moduleName);
		if (module == null) {
			return null;
		}
		ProductResourceProduct product = module.getProduct();
		return new ProductModuleRegistration(productName, product.getLabel(), moduleName, module.getLabel(), module.getMinimumMemory(), module.getMaximumMemory(),
				module.getVmargs(), module.getJavaProperties(), module.getEnvironmentVariables());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void delete(ProductResourceIdentifier resourceId) throws ProductResourceConfigurationException {

		try {

			// A null identifier or null part fails here and is wrapped like any other failure in
			// the catch below.
			checkId(resourceId);

			if (logger.isDebugEnabled()) {
				logger.debug("Deleting " + resourceId);
			}

			store.delete(resourceId.getProduct(), resourceId.getModule(), resourceId.getName());
			String displayName = productRegistrations.getModuleLabel(resourceId.getProduct(), resourceId.getModule());

			if (!aclConfigurationManager.hasPermission(resourceId.getName(), "DB Resource." + displayName, SpectrumPermission.DELETE.getMask())) {
				throw new AccessDeniedException("Not authorized to delete resource");
			}

			// After the permission check, the runtime resource, the ACE for the module type and
			// the resource's expiration configuration are removed in that order; any failure is
			// wrapped with its root cause.
			this.productResourceRuntimePublisher.deleteProductResource(resourceId);
			aclConfigurationManager.deleteAce("DB Resource." + displayName, resourceId.getName());
			expirationConfigurationManager.deleteExpirationConfiguration(resourceId);

		} catch (AccessDeniedException e) {
			throw e;
		} catch (Throwable e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error creating DB Resource", e);
			}
			Throwable rootCause = ThrowableUtil.getRootCause(e);
			// Only the root cause is kept, with no message of its own.
			throw new ProductResourceConfigurationException(rootCause);
		}
	}

	public ProductResourceConfiguration get(ProductResourceIdentifier resourceId)
			throws ProductResourceConfigurationException {

		// Requires READ on the resource; if permission is granted but nothing is stored, convert
		// returns null.
		String displayName = productRegistrations.getModuleLabel(resourceId.getProduct(), resourceId.getModule());
		if (!aclConfigurationManager.hasPermission(resourceId.getName(), "DB Resource." + displayName,
				SpectrumPermission.READ.getMask())) {
			throw new AccessDeniedException("Not authorized to delete resource");
		}

		return convert(store.get(resourceId.getProduct(), resourceId.getModule(), resourceId.getName()));
	}	
	
	
	/*
	 * Validation
	 */
	private void checkConfiguration(ProductResourceConfiguration config) throws ProductResourceConfigurationException {
		// Checks run in order: null configuration, null identifier, then null product, module and
		// name, each with its own message; empty strings pass.
		if (config == null) {
			throw new ProductResourceConfigurationException("Cannot have null configuration");
		}
		checkId(config.getId());
	}

	private void checkId(ProductResourceIdentifier id) throws ProductResourceConfigurationException {
		if (id == null) {
			throw new ProductResourceConfigurationException("Cannot have null resource identifier");
		}
		if (id.getProduct() == null) {
			throw new ProductResourceConfigurationException("Cannot have null product name");
		}
		if (id.getModule() == null) {
			throw new ProductResourceConfigurationException("Cannot have null module name");
		}
		if (id.getName() == null) {
			throw new ProductResourceConfigurationException("Cannot have null resource name");
		}
	}

	/*
	 * Deprecated delegates
	 */
	@Deprecated
	public void tempCreate(ProductResourceConfiguration configuration) throws ProductResourceConfigurationException {
		// These three deprecated methods forward unchanged to create, update and delete.
		create(configuration);
	}

	@Deprecated
	public void tempUpdate(ProductResourceConfiguration configuration) throws ProductResourceConfigurationException {
		update(configuration);
	}

	@Deprecated
	public void tempDelete(ProductResourceIdentifier id) throws ProductResourceConfigurationException {
		delete(id);
	}

	/*
	 * Remote product resources
	 */
	@Override
	public synchronized void updateRemoteProductResources(Collection<ProductResourceConfiguration> resourceConfigurations, RemoteServer remoteServer) {
		// Replaces one remote server's entries: all of its old descriptors are removed first, then
		// one descriptor per given configuration is added under that server's id, all under this
		// object's lock.
		removeRemoteProductResources(remoteServer);
		addProductResourceDescriptors(remoteServer.getId(), resourceConfigurations);
	}

	@Override
	public synchronized void removeRemoteProductResources(RemoteServer remoteServer) {
		// Keys are copied so entries can be removed from the map while iterating.
		Set<String> keys = new HashSet<>(productResourceDescriptors.keySet());
		for (String key : keys) {
			Set<ProductResourceDescriptor> resourceDescriptor = productResourceDescriptors.get(key);

			// Copy the resource descriptors so we don't have issues removing from the set.
			Set<ProductResourceDescriptor> descriptors = new HashSet<>(resourceDescriptor);

			// A descriptor is removed from the shared set when its server id equals
			// remoteServer.getId(); descriptors from other servers stay.
			descriptors.stream().filter(descriptor -> descriptor.getRemoteServerId().equals(remoteServer.getId())).forEach(resourceDescriptor::remove);

			// We removed all this servers descriptors, clean up the entry if it's empty
			if (resourceDescriptor.size() == 0) {
				productResourceDescriptors.remove(key);
			}
		}
	}

	/*
	 * Helpers
	 */
	private void addProductResourceDescriptors(String remoteServerId, Collection<ProductResourceConfiguration> configurations) {
		configurations.forEach(resource -> {
			String key = createKey(resource.getId().getProduct(), resource.getId().getModule());
			// Creates the key's set on first use; e.g. two configurations in P:M from server S
			// yield one set holding two descriptors, named after the resources and tagged S.
			Set<ProductResourceDescriptor> descriptors = productResourceDescriptors.computeIfAbsent(key, k -> new HashSet<>());
			descriptors.add(new ProductResourceDescriptor(resource.getId().getName(), remoteServerId));
		});
	}

	/**
	 * Same product:module form as the store's module id; e.g. P and M give P:M.
	 */
	private String createKey(String product, String module) {
		return product + ":" + module;
	}

	/*
	 * Converters
	 */
	private ProductResourceConfiguration convert(ProductResourceInstance instance) {
		// A missing instance becomes null, which create and update treat as not found. The product
		// name is read through the instance's module.
		ProductResourceConfiguration configuration = null;
		if (instance != null) {
			ProductResourceIdentifier productResourceIdentifier = new ProductResourceIdentifier(instance.getModule().getProduct().getName(),
					instance.getModule().getName(), instance.getName());
			configuration = new ProductResourceConfiguration(productResourceIdentifier, instance.getMaxActive(), instance.getProperties(),
					instance.isOverride(), instance.getMinimumMemory(), instance.getMaximumMemory(), instance.getVmargs(), instance.getJavaProperties(),
					instance.getEnvironmentVariables());
		}

		return configuration;
	}

	private ProductResourceInstance convert(ProductResourceConfiguration configuration) throws ProductResourceConfigurationException {
		ProductResourceInstance instance = null;
		if (configuration != null) {
			// The module is looked up in the store and attached; for an unregistered product and
			// module this is null. No id is set here, because the store assigns it on create and
			// update.
			ProductResourceModule module = store.getModule(configuration.getId().getProduct(), configuration.getId().getModule());
			instance = new ProductResourceInstance();
			instance.setName(configuration.getId().getName());
			instance.setModule(module);
			instance.setMaxActive(configuration.getMaxActive());
			instance.setProperties(configuration.getProperties());
			instance.setOverride(configuration.isOverride());
			instance.setMinimumMemory(configuration.getMinimumMemory());
			instance.setMaximumMemory(configuration.getMaximumMemory());
			instance.setVmargs(configuration.getVmargs());
			instance.setJavaProperties(configuration.getJavaProperties());
			instance.setEnvironmentVariables(configuration.getEnvironmentVariables());
		}
		return instance;
	}
}
