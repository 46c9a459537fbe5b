/*
 * Holds a stored on/off flag for service request logging and forwards purge requests to the
 * service logging transaction provider. start registers the 'Platform.System Service Logging
 * Configuration' ACL type. Each public accessor is checked against a default permission on that
 * type: setEnabled and clear require WRITE, and isEnabled requires READ.
 */
package com.pb.spectrum.platform.server.config.core.service.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.service.ServiceLoggingConfigurationManager;
import com.pb.spectrum.platform.server.transaction.api.service.ServiceLoggingTransactionProvider;

import java.util.Date;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ServiceLoggingConfigurationManager", 
				 description = "Configuration for enabling/disabling service request logging")
@PersistentManager(persistName = "serviceLoggingConfiguration")
public class ServiceLoggingConfigurationManagerImpl implements ServiceLoggingConfigurationManager
{
    private ServiceLoggingTransactionProvider serviceLoggingTransactionProvider;
    private AclConfigurationManager aclConfigurationManager;
    
    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }

    /**
     * aclConfigurationManager must be injected first. The registered type name must stay identical
     * to the string in the PreAuthorize expressions below.
     */
    @SystemMethod
    public void start() {
        aclConfigurationManager.registerType("Platform.System Service Logging Configuration", 
        		11, true);
    }

   
 	public void setServiceLoggingTransactionProvider(
			ServiceLoggingTransactionProvider transProvider) {
		this.serviceLoggingTransactionProvider = transProvider;
	}
	
    /**
     * Starts false until a stored value or setEnabled changes it.
     */
    @PersistentAttribute
    private boolean enabled;

    /**
     * Sets service request logging status
     *
     * @param enabled enable service request logging
     */
    @Override
    @ManagedAttribute(description = "Enable/disable service transaction logging")
    @PreAuthorize("hasDefaultPermission('Platform.System Service Logging Configuration', 'WRITE')")
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Checks if service request logging is enabled
     *
     * @return enable service request logging
     */
    @SystemMethod
    @ManagedAttribute(description = "Enable/disable service transaction logging")
    @PreAuthorize("hasDefaultPermission('Platform.System Service Logging Configuration', 'READ')")
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Passes the date unchanged to the transaction provider, which decides what is cleared
     * relative to it; serviceLoggingTransactionProvider must have been set.
     */
    @Override
	@PreAuthorize("hasDefaultPermission('Platform.System Service Logging Configuration', 'WRITE')")
	public void clear(Date dateTime) {
    	serviceLoggingTransactionProvider.clear(dateTime);
	}

}
