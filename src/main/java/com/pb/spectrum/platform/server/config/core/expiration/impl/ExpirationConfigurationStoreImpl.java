package com.pb.spectrum.platform.server.config.core.expiration.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationConfigurationStore;

import java.util.ArrayList;
import java.util.Collection;

public class ExpirationConfigurationStoreImpl implements ExpirationConfigurationStore {
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
     
    /**
     * Register entities annotated with entity annotations (e.g. @Entity) with
     * the Spectrum Platform so the EntityManager will be allowed to access
     * them.
     */
    public void start() {
    	// Must run before any find, persist or query on ExpirationConfiguration through this
    	// entity manager.
    	entityManager.registerEntity(ExpirationConfiguration.class);
    }

    @Override
    public ExpirationConfiguration get(ProductResourceIdentifier id) throws ExpirationConfigurationException {
        return entityManager.find(ExpirationConfiguration.class, id);
    }

    @Override
    public void create(ExpirationConfiguration configuration) throws ExpirationConfigurationException {
        entityManager.persist(configuration);
    }

    @Override
    public void update(ExpirationConfiguration configuration) throws ExpirationConfigurationException {
        // Update uses persist as well, so create and update behave the same at this level.
        entityManager.persist(configuration);
    }

    @Override
    public Collection<ExpirationConfiguration> listAll() throws ExpirationConfigurationException {
        
    	// Create a new query builder so that we can setup the query
        StatementBuilder queryBuilder = entityManager.createStatementBuilder();
 
        // Create a "select" statement builder for selecting data from the expiration configuration table
        Select select = queryBuilder.select(ExpirationConfiguration.class);
 
        // Set up the query
        try (Query<ExpirationConfiguration> query = entityManager.createQuery(select)) 
        {
        	// Results are copied into a plain list before the try block closes the query, so the
        	// caller never iterates a closed result.
        	Collection<ExpirationConfiguration> expirationConfigurations = new ArrayList<>();
        	// Execute the query
        	for(ExpirationConfiguration expirationConfiguration: query.execute())
        	{
        		expirationConfigurations.add(expirationConfiguration);
        	}
        	
	       	return expirationConfigurations;
        }
    }

    @Override
    public void delete(ProductResourceIdentifier id) {
        entityManager.remove(ExpirationConfiguration.class, id);
    }

    @Override
    public ExpirationConfiguration get(String product, String module, String resource) throws ExpirationConfigurationException {
    	// Create a new query builder so that we can setup the query
        StatementBuilder queryBuilder = entityManager.createStatementBuilder();
 
        // Create a "select" statement builder for selecting data from the expiration configuration table
        Select select = queryBuilder.select(ExpirationConfiguration.class).where(
        		StatementBuilder.and(
        				StatementBuilder.eq("id.module", StatementBuilder.bindMarker()),
        				StatementBuilder.eq("id.name", StatementBuilder.bindMarker()),
        				StatementBuilder.eq("id.product", StatementBuilder.bindMarker())
        				)
                );
 
        // Add the parameter for the where
        select.addParameter(module);
        // Parameters must be added in the same order as the bind markers: module, name (the
        // resource), then product.
        select.addParameter(resource);
        select.addParameter(product);
 
        // Set up the query
        try (Query<ExpirationConfiguration> query = entityManager.createQuery(select)) // We want only one so we'll do a get
        {
        	// Execute the query
            for (ExpirationConfiguration expirationConfiguration : query.execute()) 
            {
            	// Only the first match is returned; any further rows for the same product, module
            	// and resource are ignored.
            	return expirationConfiguration;
            }
        }

        // Reached when the query yields no row, so callers must handle null.
        return null;
    }

    @Override
    public Collection<ExpirationConfiguration> listByProductAndModule(String product, String module) throws ExpirationConfigurationException {
        // Create a new query builder so that we can setup the query
        StatementBuilder queryBuilder = entityManager.createStatementBuilder();
 
        // Create a "select" statement builder for selecting data from the expiration configuration table
        Select select = queryBuilder.select(ExpirationConfiguration.class).where(
        		StatementBuilder.and(
        				StatementBuilder.eq("id.product", StatementBuilder.bindMarker()),
        				StatementBuilder.eq("id.module", StatementBuilder.bindMarker())
        				)
                );
 
        // Add the parameter for the where
        select.addParameter(product);
        // Order must match the bind markers: product first, then module.
        select.addParameter(module);
 
        // Set up the query
        Query<ExpirationConfiguration> query = entityManager.createQuery(select);
 
        // asList is called before returning, but this query is never closed, unlike the ones in
        // listAll and get.
        return query.execute().asList();
    }
}
