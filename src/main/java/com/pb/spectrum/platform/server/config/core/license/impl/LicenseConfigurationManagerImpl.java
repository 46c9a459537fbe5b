package com.pb.spectrum.platform.server.config.core.license.impl;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.PlatformMapping;
import com.pb.spectrum.platform.server.config.api.license.PlatformMappingConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.license.Restriction;
import com.pb.spectrum.platform.server.config.api.license.RestrictionUpdate;
import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;
import com.pb.spectrum.platform.server.config.api.license.UsageRestrictionUpdate;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.license.LicenseConfigurationManager;
import com.pb.spectrum.platform.server.config.core.license.impl.key.LicenseKey;
import com.pb.spectrum.platform.server.config.core.license.impl.key.LicenseKeyLoader;
import com.pb.spectrum.platform.server.config.core.license.impl.key.LicenseKeyProcessor;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.LicenseMarshaller;
import com.pb.spectrum.platform.server.runtime.api.license.LicenseRuntimePublisher;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Manages the license configuration. This class is published as a managed
 * resource through Spring's JMX annotations.
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=LicenseConfigurationManager", description = "License Configuration Manager")
public class LicenseConfigurationManagerImpl
		implements
			LicenseConfigurationManager,
			PlatformMappingConfigurationProvider

{

	private static final Logger logger = LoggerFactory
			.getLogger(LicenseConfigurationManager.class);

	/**
	 * Key of the single license entry in the cache; every method locks, reads and writes only this
	 * one entry.
	 */
	private static final String LICENSE_ID = "1";

	private LicenseRuntimePublisher licenseRuntimePublisher;

	private EntityCache<String, LicenseConfiguration> licenseCache;

	private EntityManager entityManager;

	private LicenseKeyLoader licenseKeyLoader;

	private LicenseKeyProcessor licenseKeyProcessor;

	private AclConfigurationManager aclConfigurationManager;

	/**
	 * Pending updates keyed by restriction ID, so repeated updates to one restriction merge into
	 * one entry until updateConfiguration applies them.
	 */
	private Map<String, RestrictionUpdate> restrictionUpdatesMap = Collections.synchronizedMap(new HashMap<String, RestrictionUpdate>());

	/**
	 * Epoch millis of the last applied batch; 0 makes the first updateConfiguration pass the
	 * 24-hour check even with nothing queued.
	 */
	private long lastUpdate = 0;

	/**
	 * Sets the publisher that receives license updates.
	 * 
	 * @param licenseRuntimePublisher
	 *            is the LicenseRuntimePublisher to set.
	 */
	public void setLicenseRuntimePublisher(
			LicenseRuntimePublisher licenseRuntimePublisher)
	{
		this.licenseRuntimePublisher = licenseRuntimePublisher;
	}

	public void setLicenseCache(
			EntityCache<String, LicenseConfiguration> licenseCache)
	{
		this.licenseCache = licenseCache;
	}

	public void setEntityManager(EntityManager entityManager)
	{
		this.entityManager = entityManager;
	}

	public void setLicenseKeyLoader(LicenseKeyLoader licenseKeyLoader)
	{
		this.licenseKeyLoader = licenseKeyLoader;
	}

	public void setLicenseKeyProcessor(
			LicenseKeyProcessor licenseKeyProcessor)
	{
		this.licenseKeyProcessor = licenseKeyProcessor;
	}

	public void setAclConfigurationManager(AclConfigurationManager mgr)
	{
		aclConfigurationManager = mgr;
	}

	@ManagedAttribute(description = "Last time license configuration was updated")
	public Date getLastUpdate()
	{
		return new Date(lastUpdate);
	}

	/**
	 * Starts the license by caching its configuration.
	 */
	@SystemMethod
	public void start()
	{
		entityManager.registerEntity(LicenseConfiguration.class);
		// The ACL type and its entry are registered before the license is read, so permission
		// checks on the READ methods have something to resolve against.
		aclConfigurationManager.registerType(LICENSE_ACL_TYPE, 1, true);
		aclConfigurationManager
				.createAce(LICENSE_ACL_TYPE, LICENSE_ACL_TYPE);

		// Lock before the null check so two starters cannot both create and put a default license.
		LicenseConfiguration licenseConfiguration = licenseCache.lockAndGet(LICENSE_ID);
		try
		{
			if (licenseConfiguration == null)
			{
				/*
				 * Configuration not found. Create a new one and put in the
				 * cache.
				 */
				licenseConfiguration = createLicense();
				licenseCache.put(licenseConfiguration);
			}
		}
		finally
		{
			licenseCache.unlock(LICENSE_ID);
		}
	}

	/**
	 * Does nothing as this service has no resources to release at shutdown.
	 */
	public void stop()
	{
	}

	/**
	 * Disables the feature with the given feature ID.
	 * 
	 * @param featureId
	 *            is the ID of the feature to disable.
	 * @throws LicenseConfigurationException
	 */
	@ManagedOperation
	public synchronized void disableFeature(
			String featureId) throws LicenseConfigurationException
	{
		// Unlike start, this does not check for null; it relies on start having created the entry.
		LicenseConfiguration licenseConfiguration = licenseCache.lockAndGet(LICENSE_ID);

		try
		{
			License license = licenseConfiguration.getLicense();
			Feature feature = license.getFeature(featureId);

			if (feature == null)
			{
				throw new LicenseConfigurationException(
						"No feature found with ID=" + featureId);
			}

			feature.setEnabled(false);
			licenseConfiguration.setLicense(license);
			// Cache write comes before publishing, so runtime listeners never see a license newer
			// than the stored one.
			licenseCache.put(licenseConfiguration);
			licenseRuntimePublisher.updateLicense(license);
		}
		finally
		{
			licenseCache.unlock(LICENSE_ID);
		}
	}

	/**
	 * Update all restrictions with a lastAppliedDate that is blank or earlier
	 * than now with the current date.
	 * 
	 * @param license
	 *            is the License to be updated.
	 */
	private void updateLastAppliedDate(final License license)
	{
		if (license == null)
		{
			return;
		}

		Date currentDate = new Date();

		for (Module module : license.getModules())
		{
			for (Feature feature : module.getFeatures())
			{
				for (Mode mode : feature.getModes())
				{
					for (Restriction restriction : mode.getRestrictions())
					{
						Date lastAppliedDate = restriction.getLastAppliedDate();
						if (lastAppliedDate == null
								|| lastAppliedDate.compareTo(currentDate) < 0)
						{
							restriction.setLastAppliedDate(currentDate);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the current License. This method requires the READ permission
	 * on Platform.License.
	 * 
	 * @return the current License object.
	 */
	@Override
	@ManagedAttribute(description = "Get the license object.")
	@PreAuthorize("hasPermission('Platform.License', 'Platform.License', 'READ')")
	public License getLicense()
	{
		try
		{
			/*
			 * Lock the license so no one can change it while we're looking at
			 * it.
			 */
			LicenseConfiguration licenseConfiguration = licenseCache.lockAndGet(LICENSE_ID);

			// The lock is released once the license is returned, so callers that change the
			// returned object do so without holding it.
			return licenseConfiguration.getLicense();
		}
		finally
		{
			licenseCache.unlock(LICENSE_ID);
		}
	}

	/**
	 * Get the XML representation of the License. This method requires the
	 * READ permission on Platform.License.
	 * 
	 * @return returns an XML String that contains License information based on
	 *         License XML Schema.
	 * @throws LicenseConfigurationException
	 */
	@Override
	@ManagedAttribute(description = "Get the XML representation of the License.")
	@PreAuthorize("hasPermission('Platform.License', 'Platform.License', 'READ')")
	public String getLicenseXML() throws LicenseConfigurationException
	{
		LicenseMarshaller licenseMarshaller = new LicenseMarshaller();

		return licenseMarshaller.marshall(getLicense());
	}

	@ManagedAttribute
	public PlatformMapping getPlatformMapping()
	{
		// Resolved relative to the LicenseConfigurationManager package, not this impl package; the
		// file must sit beside the interface.
		InputStream inputStream = LicenseConfigurationManager.class
				.getResourceAsStream("platformMapping.xml");

		return JAXB.unmarshal(inputStream, PlatformMapping.class);
	}

	/**
	 * Deploy (load) license key from a URL.
	 * 
	 * @param keyFileUrl
	 *            File URL to the license key file.
	 * @throws LicenseConfigurationException
	 *             Thrown in case of problems with key file deploy.
	 */
	@Override
	public void deployLicenseKey(URL keyFileUrl)
			throws LicenseConfigurationException
	{
		// The key is loaded before taking the lock, so slow URL reads do not block other license
		// access.
		LicenseKey licenseKey = licenseKeyLoader.loadLicenseKey(keyFileUrl);

		LicenseConfiguration licenseConfiguration = licenseCache.lockAndGet(LICENSE_ID);
		try
		{
			License license = licenseConfiguration.getLicense();
			// The processor changes the license in place; it is then stored and published as the
			// same object.
			licenseKeyProcessor.process(licenseKey, license);

			if (logger.isInfoEnabled())
			{
				logger.info("License key processed successfully.");
			}

			licenseConfiguration.setLicense(license);
			licenseCache.put(licenseConfiguration);
			licenseRuntimePublisher.updateLicense(license);
		}
		finally
		{
			licenseCache.unlock(LICENSE_ID);
		}
	}

	@Override
	@ManagedOperation(description = "Update license configuration with batched restriction updates")
	public void updateConfiguration()
	{
		final long STARTED = System.currentTimeMillis();
		if (logger.isDebugEnabled())
		{
			logger.debug("updateConfiguration started");
		}
		try
		{
			if (restrictionUpdatesMap.size() > 0)
			{
				// Copy the values first so clear() below drops exactly the batch just applied;
				// updates queued in between can be lost, since clear() removes them too.
				Collection<RestrictionUpdate> restrictionUpdates = new ArrayList<RestrictionUpdate>(
						restrictionUpdatesMap.values());
				updateRestrictions(restrictionUpdates);
				restrictionUpdatesMap.clear();
			}
			// No pending updates: still apply once more than 24 hours have passed.
			else
				if (System.currentTimeMillis() - lastUpdate > (1000 * 60 * 60 * 24))
				{
					updateRestrictions(Collections.<RestrictionUpdate> emptyList());
				}
		}
		catch (Throwable e)
		{
			// Throwable is caught so a failing update never propagates to the scheduler or JMX
			// caller; only the message is logged.
			logger.error("Exception during license update: {}", e.getMessage());
		}
		finally
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("updateConfiguration ended {}", System.currentTimeMillis()
						- STARTED);
			}
		}
	}

	/**
	 * Update restrictions.
	 * 
	 * @param updates
	 *            The updates to the restrictions.
	 */
	private void updateRestrictions(Collection<RestrictionUpdate> updates)
	{
		assert updates != null;
		if (logger.isDebugEnabled())
		{
			logger.debug("updateRestrictions({})", updates.size());
		}

		try
		{
			LicenseConfiguration licenseConfiguration = licenseCache.lockAndGet(LICENSE_ID);

			License license = licenseConfiguration.getLicense();
			for (RestrictionUpdate update : updates)
			{
				for (Module module : license.getModules())
				{
					for (Feature feature : module.getFeatures())
					{
						for (Mode mode : feature.getModes())
						{
							for (Restriction restriction : mode.getRestrictions())
							{
								// Every restriction is scanned for every update, so cost is
								// updates times restrictions; getId() must not be null.
								if (restriction.getId().equals(update.getId()))
								{
									if (restriction instanceof UsageRestriction)
									{
										assert update instanceof UsageRestrictionUpdate;
										long count = ((UsageRestriction) restriction)
												.getUsages();
										// A usage update adds its count to the stored usage, e.g.
										// usages 10 plus batched count 3 gives 13.
										count += ((UsageRestrictionUpdate) update)
												.getCount();
										((UsageRestriction) restriction)
												.setUsages(count);
									}
								}
							}
						}
					}
				}
			}
			// Runs even when no update matched, so every restriction's last-applied date moves up
			// to now.
			updateLastAppliedDate(license);

			licenseConfiguration.setLicense(license);
			licenseCache.put(licenseConfiguration);
			licenseRuntimePublisher.updateLicense(license);
		}
		finally
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("updateLicenseRestrictions(done)");
			}

			// Set in finally, so a failed batch still resets the 24-hour timer.
			lastUpdate = System.currentTimeMillis();

			licenseCache.unlock(LICENSE_ID);
		}
	}

	/**
	 * Update restrictions with the provided RestrictionUpdate
	 * 
	 * @param restrictionUpdate
	 *            Either a usage or feature restriction update.
	 */
	public void updateRestriction(RestrictionUpdate restrictionUpdate)
	{
		// The get and put are separate calls on the synchronized map, so two concurrent callers
		// with a new ID can each put, and one update replaces the other.
		RestrictionUpdate existingRestrictionUpdate = restrictionUpdatesMap.get(restrictionUpdate.getId());

		if (existingRestrictionUpdate == null)
		{
			restrictionUpdatesMap.put(restrictionUpdate.getId(), restrictionUpdate);
		}
		else
		{
			existingRestrictionUpdate.setLastUsedDate(restrictionUpdate.getLastUsedDate());
			if (existingRestrictionUpdate instanceof UsageRestrictionUpdate)
			{
				((UsageRestrictionUpdate) existingRestrictionUpdate).incrementCount(((UsageRestrictionUpdate) restrictionUpdate)
						.getCount());
			}
		}
	}

	/**
	 * Creates a default License object.
	 * 
	 * @return is the initialized default License object.
	 */
	private LicenseConfiguration createLicense()
	{
		License license = new License();
		license.setName("License Manager - Auto-generated license");
		Date creationDate = new Date();
		// The creation date is stored as Date.toString(), in the JVM's default time zone.
		license.setCreationDate(creationDate.toString());

		LicenseConfiguration licenseConfiguration = new LicenseConfiguration(
				license);

		return licenseConfiguration;
	}
}
