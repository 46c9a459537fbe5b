/*
 * Persists product resource instances, products and modules through the platform EntityManager,
 * keyed by colon-joined string ids. start dereferences the entity manager to register the three
 * entity types, so setEntityManager must be called first. Resource ids are built as
 * product:module:name and module ids as product:module, so get, create, update and delete all
 * address the same row for the same triple. Create and update both stamp the id and then persist.
 * list reads every instance and filters in memory rather than querying by product and module.
 */
package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

/**
 * EntityManager implementation of {@link ProductResourceConfigurationStore}
 *
 *
 */
public class EntityManagerProductResourceConfigurationStore implements ProductResourceConfigurationStore {
	/**
	 * Injected through setEntityManager; every method here dereferences it, so it must be set
	 * before start or any store call.
	 */
	private EntityManager entityManager;

	/**
	 * Sets the {@link EntityManager}
	 * 
	 * @param entityManager
	 */
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/**
	 * Registers the persisted entity types.
	 */
	public void start() {
		entityManager.registerEntity(ProductResourceInstance.class);
		entityManager.registerEntity(ProductResourceProduct.class);
		entityManager.registerEntity(ProductResourceModule.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProductResourceInstance get(String product, String module, String name) {
		// Looks up by the composed id product:module:name; the manager layer treats a null result
		// as meaning the resource does not exist.
		return entityManager.find(ProductResourceInstance.class, getResourceId(product, module, name));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void create(ProductResourceInstance configuration) {
		// The id is recomputed from the instance's product name, module name and name, so any id
		// already on the instance is overwritten; e.g. product P, module M, name R gives P:M:R.
		configuration.setId(getResourceId(configuration));
		entityManager.persist(configuration);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void update(ProductResourceInstance configuration) {
		// Identical to create: the id is recomputed and the instance persisted, with no check here
		// that a row already exists.
		configuration.setId(getResourceId(configuration));
		entityManager.persist(configuration);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ProductResourceInstance> listAll() {
		Select select = entityManager.createStatementBuilder().select(ProductResourceInstance.class);
		try (Query<ProductResourceInstance> query = entityManager.createQuery(select);) {

			// The rows are copied into a new ArrayList before try-with-resources closes the query.
			return new ArrayList<ProductResourceInstance>(query.execute().asList());

		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ProductResourceInstance> list(String product, String module) {
		// Filters the whole table in memory with exact, case-sensitive equals; a null product or
		// module argument matches nothing.
		return listAll().stream().filter(r -> r.getProductName().equals(product) && r.getModuleName().equals(module))
				.collect(Collectors.toList());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void delete(String product, String module, String name) {
		// Removes by the same colon-joined id that create assigns, so all three parts must match
		// exactly.
		entityManager.remove(ProductResourceInstance.class, getResourceId(product, module, name));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void register(String productName, String productLabel, String moduleName, String moduleLabel) {
		// Upserts the product row keyed by its plain name: a new product is persisted, while an
		// existing one only gets its label refreshed. The persisted product is kept because a new
		// module below is linked to it.
		ProductResourceProduct product = entityManager.find(ProductResourceProduct.class, productName);
		if (product == null) {
			product = entityManager.persist(new ProductResourceProduct(productName, productLabel));
		} else {
			product.setLabel(productLabel);
			product = entityManager.persist(product);
		}

		// The module is looked up by product:module. A new one receives that composed id
		// explicitly before it is persisted; an existing one only has its label replaced.
		// Registering the same names twice therefore changes only labels.
		ProductResourceModule module = getModule(productName, moduleName);
		if (module == null) {
			module = new ProductResourceModule(moduleName, moduleLabel, product);
			module.setId(getModuleId(productName, moduleName));
			entityManager.persist(module);
		} else {
			module.setLabel(moduleLabel);
			entityManager.persist(module);
		}
	}

	@Override
	public ProductResourceModule getModule(String productName, String moduleName) {
		return entityManager.find(ProductResourceModule.class, getModuleId(productName, moduleName));
	}

	/*
	 * Helpers
	 */
	private String getResourceId(ProductResourceInstance instance) {
		return getResourceId(instance.getProductName(), instance.getModuleName(), instance.getName());
	}

	/**
	 * Joins with ':' and no escaping; e.g. product P, module M, name R gives P:M:R, and a null
	 * part becomes the text null.
	 */
	private String getResourceId(String product, String module, String name) {
		return product + ":" + module + ":" + name;
	}

	/**
	 * The module key is the first two segments of a resource id; e.g. P and M give P:M.
	 */
	private String getModuleId(String product, String module) {
		return product + ":" + module;
	}

}
