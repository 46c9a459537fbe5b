/*
 * Holds the persisted system sort settings (rows sorted in memory, number of temp files, gzip on
 * temp files) and the minimum and maximum bounds for the two sizes, and exposes each through JMX.
 * Setters store values as given, and the size getters clamp into the current bounds when read, so
 * checking happens on every read rather than on write. getSystemSortConfiguration snapshots the
 * clamped sizes with the compression flag, and setSystemSortConfiguration writes all three back.
 * Every setter needs WRITE permission on the sort configuration ACL type, which start registers.
 * setAclConfigurationManager must be called before start.
 */
package com.pb.spectrum.platform.server.config.core.sort.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.g1.dcg.stage.sort.SortException;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.sort.SortConfiguration;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.sort.SortCacheBounds;
import com.pb.spectrum.platform.server.config.core.sort.SortConfigurationBounds;
import com.pb.spectrum.platform.server.config.core.sort.SortConfigurationManager;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Implementation of {@link SortConfigurationManager}.
 **/
@ManagedResource(
    objectName = "com.pb.spectrum.platform.config:manager=SortConfigurationManager",
    description = "Sort Configuration Manager")
@PersistentManager(persistName = "SortConfigurationManager")
public class SortConfigurationManagerImpl implements SortConfigurationManager {

    /**
     * Object type recorded in the audit entry written by setSystemSortConfiguration.
     */
    private static final String  OBJECT_TYPE = "Sort";
    
    private AclConfigurationManager aclConfigurationManager;
  
    /**
     * Defaults apply until persisted values replace them: 10e3 is the double 10000.0, cast to
     * 10000 rows, and 100e3 and 1e3 below give 100000 and 1000.
     */
    @PersistentAttribute private int      internalCacheSize             = (int) 10e3;         // number of rows
    @PersistentAttribute private int      externalCacheSize             = (int) 20;             // number of temp files
    @PersistentAttribute private boolean  useCompressedStream           = false;                        // compression on temp files
    // bounds for the cache sizes
    @PersistentAttribute private int      minInternalCacheSize          = (int) 1e3;         // number of rows
    @PersistentAttribute private int      maxInternalCacheSize          = (int) 100e3;        // number of rows.
    @PersistentAttribute private int      minExternalCacheSize          = (int) 20;             // number of temp files
    @PersistentAttribute private int      maxExternalCacheSize          = (int) 1000;             // number of temp files
   
    
    public void setAclConfigurationManager(AclConfigurationManager mgr) {
        this.aclConfigurationManager = mgr;
    }

    @SystemMethod
    public void start() {
        // Registers the ACL type that the WRITE checks on the setters refer to;
        // aclConfigurationManager must already be injected, or this throws NullPointerException.
        aclConfigurationManager.registerType(SortConfigurationManager.SORT_CONFIG_ACL_TYPE, 2, true);
    }
    
    /**
     * Returns the internal cache size, clamped to the configured bounds.
     */
    @ManagedAttribute(description = "Number of rows sorted in memory ")
    public int getInternalCacheSize() {
      // Clamps on read. With the defaults, a stored 150000 returns 100000 and a stored 500 returns
      // 1000. Nothing keeps min at or below max; with min 5000 and max 2000, a stored 3000 fails
      // the range test, is above max, and returns 2000.
      if (internalCacheSize <= maxInternalCacheSize && internalCacheSize >= minInternalCacheSize) {
            return internalCacheSize;
      } else {
        if (internalCacheSize > maxInternalCacheSize) {
            return maxInternalCacheSize;
        } else {
            return minInternalCacheSize;
        }
      }
      
    }

    @ManagedAttribute(description = "Number of rows sorted in memory ")
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    public void setInternalCacheSize(int internalCacheSize) throws SortException {
        // The raw value is kept even when out of range, so widening the bounds later can make a
        // previously clamped value take effect as stored.
        this.internalCacheSize = internalCacheSize;
        
    }
    
    /**
     * Returns the external cache size, clamped to the configured bounds.
     */
    @ManagedAttribute(description = "Number of sort temp files")
    public int getExternalCacheSize() {
        // Same clamping as the internal size. With the defaults, a stored 5 returns 20 and a
        // stored 4000 returns 1000.
        if (externalCacheSize <= maxExternalCacheSize && externalCacheSize >= minExternalCacheSize) {
             return externalCacheSize;
       } else {
         if (externalCacheSize > maxExternalCacheSize) {
             return maxExternalCacheSize;
         } else {
             return minExternalCacheSize;
         }
       }
    }

    @ManagedAttribute(description = "Number of sort temp files") 
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    public void setExternalCacheSize(int externalCacheSize) throws SortException {
        // Stored unchecked; getExternalCacheSize applies the bounds.
        this.externalCacheSize = externalCacheSize;
        
    }
    
    /**
     * The compression flag has no bounds and is returned as stored.
     */
    @ManagedAttribute(description = "True if using GZIP streams")
    public boolean getUseCompressedStream() {
        return useCompressedStream;
    }

    @ManagedAttribute(description = "True if using GZIP streams")
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    public void setUseCompressedStream(boolean useCompressedStream) {
        this.useCompressedStream = useCompressedStream;
        
    }
    
     
    @ManagedAttribute(description = "Minimum number of rows sorted in memory ")
    public int getMinInternalCacheSize() {
        return minInternalCacheSize;
    }

    @ManagedAttribute(description = "Minimum number of rows sorted in memory ")
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    public void setMinInternalCacheSize(int minInternalCacheSize) {
        // A new bound changes the next clamped read of internalCacheSize at once; it is not
        // checked against the maximum.
        this.minInternalCacheSize = minInternalCacheSize;
    }
     
    @ManagedAttribute(description = "Minimum number of sort temp files")
    public int getMinExternalCacheSize() {
        return minExternalCacheSize;
    }
    
     @ManagedAttribute(description = "Minimum number of sort temp files")
     @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
     public void setMinExternalCacheSize(int minExternalCacheSize) {
        // Bounds the external size on its next read, with no check against the maximum.
        this.minExternalCacheSize = minExternalCacheSize;
    }   
     
    @ManagedAttribute(description = "Maximum number of rows sorted in memory ")
    public int getMaxInternalCacheSize() {
        return maxInternalCacheSize;
    }
    
    @ManagedAttribute(description = "Maximum number of rows sorted in memory ")
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    public void setMaxInternalCacheSize(int maxInternalCacheSize) {
        // Takes effect on the next getInternalCacheSize call; the stored size itself is left as it
        // is.
        this.maxInternalCacheSize = maxInternalCacheSize;
    }
    
    @ManagedAttribute(description = "Maximum number of sort temp files")
    public int getMaxExternalCacheSize() {
        return maxExternalCacheSize;
    }
    
    @ManagedAttribute(description = "Maximum number of sort temp files")
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    public void setMaxExternalCacheSize(int maxExternalCacheSize) {
        // Takes effect on the next getExternalCacheSize call.
        this.maxExternalCacheSize = maxExternalCacheSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public SortConfiguration getSystemSortConfiguration() {
        // Built from the clamping getters, so the snapshot carries bounded sizes, not the raw
        // fields.
        return new SortConfiguration(getInternalCacheSize(), getExternalCacheSize(), getUseCompressedStream());
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    @Audit(
            objectType = OBJECT_TYPE,
            tags = "Configuration",
            event = "Update",
            objectId = "Sort Performance",
            level = AuditLogger.Level.INFO,
            exceptionConvertsToError = true,
            module = "Platform" )
    @PreAuthorize( "hasDefaultPermission('Platform.System Sort Configuration', 'WRITE')" )
    synchronized public void setSystemSortConfiguration(SortConfiguration config) throws SortException {
       // A null configuration is ignored and nothing changes. Otherwise the three values are
       // stored raw, and any out-of-range size is clamped only when it is read.
       if (config != null) {        
            this.setInternalCacheSize(config.getInternalCacheSize());
            this.setExternalCacheSize(config.getExternalCacheSize());
            this.setUseCompressedStream(config.isUseCompressedStream());
       }
    }    
    
    @Override
    public SortConfigurationBounds getSystemSortConfigurationBounds() {
       // Each SortCacheBounds takes the maximum first and the minimum second. The values are the
       // raw bounds, read without the synchronization the two configuration methods use.
       return new SortConfigurationBounds( new SortCacheBounds( this.getMaxInternalCacheSize(), this.getMinInternalCacheSize()),
                                     new SortCacheBounds( this.getMaxExternalCacheSize(), this.getMinExternalCacheSize()) );
    }
}
