package com.pb.spectrum.platform.server.config.core.expiration;

import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

import java.util.Collection;

/**
*  Interface implemented by classes that interact with a store of Expiration Configurations
*
*/
public interface ExpirationConfigurationStore
{
    /**
     * Retrieve an Expiration Configuration based on resource identifier
     * @param resId
     * @return expiration configuration
     * @throws ExpirationConfigurationException
     */
    public ExpirationConfiguration get(ProductResourceIdentifier resId) throws ExpirationConfigurationException;

    /**
    * Retrieve an Expiration Configuration based on product and module identifiers and operation name
    * @param prodName product
    * @param modName module
    * @param operName operation name
    * @return expiration configuration
    * @throws ExpirationConfigurationException
    */
    public ExpirationConfiguration get(String prodName, String modName, String operName) throws ExpirationConfigurationException;

    /**
    * Add ExpirationConfiguration
    * @param config
    * @throws ExpirationConfigurationException
    */
    public void create(ExpirationConfiguration config) throws ExpirationConfigurationException;

    /**
    * Update ExpirationConfiguration
    * @param config
    * @throws ExpirationConfigurationException
    */
    public void update(ExpirationConfiguration config) throws ExpirationConfigurationException;

    /**
    * Retrieve all expiration configurations in the system
    * @return
    * @throws ExpirationConfigurationException
    */
    public Collection<ExpirationConfiguration> listAll() throws ExpirationConfigurationException;

    /**
    * Retrieve all expiration configurations based on a product and module
    * @return
    * @throws ExpirationConfigurationException
    */
    public Collection<ExpirationConfiguration> listByProductAndModule(String prodName, String modName) throws ExpirationConfigurationException;

    /**
     * Delete an expiration configuration based on a resource identifier
     * @param resId
     */
    public void delete (ProductResourceIdentifier resId);
}
