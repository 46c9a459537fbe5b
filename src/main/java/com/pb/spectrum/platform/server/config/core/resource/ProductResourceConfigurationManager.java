/*
 * Declares the contract for managing product resource configurations. On top of the inherited
 * provider operations, it exposes the in-memory product registrations and adds update and delete
 * of a single resource, both of which can fail with ProductResourceConfigurationException.
 */
package com.pb.spectrum.platform.server.config.core.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductRegistrations;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

/**
 * Manages product resource configurations.
 *
 */
public interface ProductResourceConfigurationManager extends ProductResourceConfigurationProvider{

	/**
	 * In the implementation shown, this returns the live registration object itself, so callers
	 * see products and modules registered afterwards.
	 */
	ProductRegistrations getProductRegistrations();

	/**
	 * Method to update ProductResource
	 * 
	 * @param resourceConfiguration
	 *            - ResourceConfiguration
	 * @throws ProductResourceConfigurationException
	 */
	public void update(ProductResourceConfiguration resourceConfiguration)
			throws ProductResourceConfigurationException;

	/**
	 * Method to delete ProductResource
	 * 
	 * @param resourceIdentifier
	 *            - ResourceIdentifier
	 * @throws ProductResourceConfigurationException
	 */
	public void delete(ProductResourceIdentifier resourceIdentifier)
			throws ProductResourceConfigurationException;
}
