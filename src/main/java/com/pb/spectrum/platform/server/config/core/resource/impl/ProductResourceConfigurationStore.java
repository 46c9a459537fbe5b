/*
 * Defines the persistence contract the manager uses: lookup, creation, update, listing and
 * deletion of resource instances addressed by product, module and name, plus registration and
 * lookup of product modules. Every method except get declares
 * ProductResourceConfigurationException.
 */
package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;

import java.util.Collection;

public interface ProductResourceConfigurationStore {

	ProductResourceInstance get(String product, String module, String name);
	
	void create(ProductResourceInstance configuration) throws ProductResourceConfigurationException;
	
	void update(ProductResourceInstance configuration) throws ProductResourceConfigurationException;
	
	Collection<ProductResourceInstance> list(String product, String module) throws ProductResourceConfigurationException;

	Collection<ProductResourceInstance> listAll() throws ProductResourceConfigurationException;
	
	void delete(String product, String module, String name) throws ProductResourceConfigurationException;
	
	/**
	 * In the EntityManager implementation, this upserts both product and module, so repeating a
	 * registration only refreshes labels.
	 */
	void register(String productName, String productLabel, String moduleName, String moduleLabel) throws ProductResourceConfigurationException;
	
	ProductResourceModule getModule(String productName, String moduleName) throws ProductResourceConfigurationException;
}
