package com.pb.spectrum.platform.server.config.core.expiration;

import com.g1.dcg.component.ExpirationInfo;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfigurationException;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

import java.util.Collection;
import java.util.List;

/**
 * Interface implemented by classes that manage expiration configurations and calculate expirations
 *
 */
public interface ExpirationConfigurationManager  extends ExpirationConfigurationProvider
{
    /**
     * Identifies labeled ACl set for platform expiration settings
     **/
    public static final String EXPIRATION_CONFIG_ACL_TYPE = "Platform.System Expiration Configuration";

    /**
     * @return value of expiration enabled flag
     */
    public boolean getEnabled();

    /**
     * Set expiration enabled flag
     * @param enabled {@code true} to enable expiration, else {@code false}
     * @throws ExpirationConfigurationException
     */
    public void setEnabled(boolean enabled)  throws ExpirationConfigurationException;

    /**
     * @return maximum age of oldest data
     */
    public int getDaysToExpire();

    /**
     * Set days to expire
     * @param days age of oldest data (in days)
     * @throws ExpirationConfigurationException
     */
    public void setDaysToExpire(int days)  throws ExpirationConfigurationException;

    /**
     * @return list of expiration destinations
     */
    public List<String> getDestinations();
    /**
     * Set the expiration destinations
     * @param dests list of expiration destinations
     */
    public void setDestinations(List<String> dests);

    /**
     * Find all configured operations that have something to expire
     */
    public ExpirationInfo previewExpirations ();

    /**
     * Like previewExpirations(), but uses the given number of days in place of the configured
     * global days to expire.
     */
    public ExpirationInfo previewExpirations (int days);

    /**
     * Returns any data expiration configurations that have something to expire
     * @return ExpirationInfo
     */
    public ExpirationInfo previewDataExpirations ();

    /**
     * Return any module expiration configurations that have modules to expire
     * @return ExpirationInfo
     */
    public ExpirationInfo previewModuleExpirations ();

    /**
     * Returns the data and module expirations together in one ExpirationInfo.
     */
    public ExpirationInfo previewDataAndModules ();

    /**
     *
     * @param globalDays   the global days to expire parameter
     */
    public ExpirationInfo getDataExpirationInfo(int globalDays);

    /**
     * Returns the module expirations found when the given global days to expire is used as the age
     * threshold.
     */
    public ExpirationInfo getModuleExpirationInfo(int globalDays);

    /**
     * perform checkExpiration against all expiration configurations, and notify if required
     * @throws ExpirationConfigurationException
     */
    public void checkExpiration() throws ExpirationConfigurationException;

    /**
     * Delete expiration configuration entry.
     * @param resId
     */
    public void deleteExpirationConfiguration(ProductResourceIdentifier resId);

    /**
     * Add or Update ExpirationConfiguration
     * @param config
     * @throws ExpirationConfigurationException
     */
    public void setExpirationConfiguration(ExpirationConfiguration config) throws ExpirationConfigurationException;

    /**
     * Retrieve an Expiration Configuration based on resource identifier
     * @param resId
     * @return expiration configuration
     * @throws ExpirationConfigurationException
     */
    public ExpirationConfiguration getExpirationConfiguration(ProductResourceIdentifier resId) throws ExpirationConfigurationException;

    /**
     * Retrieve a collection of Expiration Configurations based on stateless product name and module name
     * @param prodName
     * @param modName
     * @return
     * @throws ExpirationConfigurationException
     */
    public Collection<ExpirationConfiguration> listExpirationConfigurations(String prodName, String modName) throws ExpirationConfigurationException;

    /**
     * Retrieve all expiration configurations in the system
     * @return
     */
    public Collection<ExpirationConfiguration> listExpirationConfigurations() throws ExpirationConfigurationException;
}
