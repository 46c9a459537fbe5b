/*
 * Keeps root directories as RootDirectory entities in the EntityManager and pairs each one with an
 * access-control entry of type "Platform.Server Directory" in AclConfigurationManager, keyed by
 * the directory name. Both collaborators must be injected through the setters before start(),
 * which registers the entity class and the two ACL types that later calls check. Create and bulk
 * delete reuse getLocalSystemRootDirectory for name lookups. Reads, updates of existing rows and
 * deletes also check the caller's permission on the directory name in code, alongside the method
 * annotations. The operations are exposed over JMX, and the mounts flag is marked as a persistent
 * attribute.
 */
package com.pb.spectrum.platform.server.config.core.system;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.system.DuplicateRootDirectoryException;
import com.pb.spectrum.platform.server.config.api.system.LocalSystemConfigurationException;
import com.pb.spectrum.platform.server.config.api.system.RootDirectory;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is an implementation of the {@link LocalSystemConfigurationManager} and:
 * <ul>
 *     <li>Contains methods for managing the configuration for the local system and relies on a backing
 *      {@link EntityManager}
 *     </li>
 * </ul>
 */

@ManagedResource(
        objectName = "com.pb.spectrum.platform.config:manager=LocalSystemConfigurationManager",
        description = "Local System Configuration Manager")
@PersistentManager(persistName = "LocalSystemConfigurationManager")
public class LocalSystemConfigurationManagerImpl implements LocalSystemConfigurationManager {

    /**
     * Object type written on every audit entry this class produces: create, update, delete and the
     * mounts toggle.
     */
    private static final String OBJECT_TYPE = "ServerDirectory";
    private static final Log log = LogFactory.getLog(LocalSystemConfigurationManagerImpl.class);
    /**
     * Injected through setEntityManager and needed by start(), which registers RootDirectory with
     * it before any query or persist can run.
     */
    private EntityManager entityManager;
    /**
     * Holds one access entry per directory, named after it; create adds the entry and delete
     * removes it, so the directory name ties the entity to its ACL.
     */
    private AclConfigurationManager aclConfigurationManager;
    /**
     * Read and written only by isMountsEnabled and setMountsEnabled in this class; false until
     * set.
     */
    @PersistentAttribute
    private boolean mountsEnabled = false;

    /**
     * ACL type that guards the mounts flag as a whole, separate from the per-directory type;
     * setMountsEnabled builds its PreAuthorize expression from this constant.
     */
    public static final String SERVER_DIRECTORY_CONFIG_ACL_TYPE = "Platform.System Server Directory Configuration";

    /**
     * Must run after both setters. It registers the entity so that queries work, then registers
     * the global configuration type and the per-directory type that the hasPermission, createAce
     * and deleteAce calls below refer to.
     */
    public void start() {
        this.entityManager.registerEntity(RootDirectory.class);
        aclConfigurationManager.registerType(SERVER_DIRECTORY_CONFIG_ACL_TYPE, 2, true);
        aclConfigurationManager.registerType("Platform.Server Directory", 15, true);
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setAclConfigurationManager(AclConfigurationManager aclConfigMgr) {
        this.aclConfigurationManager = aclConfigMgr;
    }

    @Override
    @ManagedOperation(description = "Read a single root directory on the system denoted by the root name.")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "name", description = "The name of the root directory to read")
    })
    @Transactional
    public RootDirectory getLocalSystemRootDirectory(String name) throws LocalSystemConfigurationException {
        // The select filters on name through a bind marker, which the next line fills with the
        // single parameter; without addParameter the marker has no value.
        Select select = entityManager.createStatementBuilder().select(RootDirectory.class).where(StatementBuilder.eq("name", StatementBuilder.bindMarker()));
        select.addParameter(name);
        Query<RootDirectory> query = entityManager.createQuery(select);
        List<RootDirectory> roots = query.execute().asList();
        // Zero rows means no such directory and yields null, which create relies on to allow
        // insertion. One row is returned only after read() checks READ. Two or more rows, for
        // example a name stored twice, break the uniqueness rule and fail, with the count in the
        // message.
        if (roots.size() == 1)
            return read(roots.get(0));
        else if (roots.size() == 0)
            return null;
        else
            throw new LocalSystemConfigurationException("Directory mount name should be unique. Found " + roots.size() + " mount points with name [" + name + "]");
    }

    @Override
    @ManagedOperation(description = "Create a single local system root directory.")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "directory", description = "An absolute path where the server should root for file browsing. ")
    })
    @PreAuthorize(value = "hasDefaultPermission('Platform.Server Directory', 'CREATE')")
    @Transactional
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#rootDirectory.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void createLocalSystemRootDirectory(RootDirectory rootDirectory) throws LocalSystemConfigurationException {
        log.debug("A directory has been request to be set as a root directory on the system: " + rootDirectory);
        try {
            // The duplicate check goes through read(), so if the name exists but the caller lacks
            // READ on it, an AccessDeniedException is raised instead of the duplicate error, and
            // the generic catch below wraps it.
            RootDirectory existingRootDirectory = getLocalSystemRootDirectory(rootDirectory.getName());
            if (existingRootDirectory != null) {
                throw new DuplicateRootDirectoryException("Duplicate root directory: " + rootDirectory.getName());
            }
            // The entity is persisted first and its ACL entry is created second, keyed by the same
            // name, so later permission checks on this name have an entry to consult.
            this.entityManager.persist(rootDirectory);
            aclConfigurationManager.createAce("Platform.Server Directory", rootDirectory.getName());
        } catch (DuplicateRootDirectoryException e) {
            throw e;
        } catch (Exception e) {
            log.debug("Error detected when creating a root directory.", e);
            throw new LocalSystemConfigurationException(e);
        }
    }


    @Override
    @ManagedOperation(description = "Update a single local system root directory.")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "directory", description = "An absolute path where the server should root for file browsing. ")
    })
    @PreAuthorize(value = "hasPermission(#directory.name, 'Platform.Server Directory', 'WRITE')")
    @Transactional
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#directory.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void updateLocalSystemRootDirectory(RootDirectory directory) throws LocalSystemConfigurationException {
        log.debug("An update on a root directory has been requested for directory: " + directory);
        // Loads the stored row by id so that WRITE is checked on the name it currently has, not
        // only on the name in the incoming object. If no row is found, the check is skipped and
        // persist still runs.
        RootDirectory existingRoot = this.entityManager.find(RootDirectory.class, directory.getId());
        if (existingRoot != null && !aclConfigurationManager.hasPermission(existingRoot.getName(), "Platform.Server Directory", SpectrumPermission.WRITE.getMask())) {
            throw new AccessDeniedException("Access is denied");
        }
        // The caller's object is persisted as given; the row found above serves only for the
        // permission check.
        this.entityManager.persist(directory);
    }

    @Override
    @ManagedOperation(description = "Delete a single root directory on the system denoted by the root ID.")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "id", description = "The ID of the root directory to delete ")
    })
    @Transactional
    public void deleteLocalSystemRootDirectoryById(String id) throws LocalSystemConfigurationException {
        log.debug("A root directory has been requested for delete. directory id:" + id);
        try {
            // An unknown id is a silent no-op. Otherwise delete() checks DELETE and removes the
            // entity and its ACL entry. Any failure, including AccessDeniedException from
            // delete(), is wrapped in LocalSystemConfigurationException.
            RootDirectory existingRoot = this.entityManager.find(RootDirectory.class, id);
            if (existingRoot != null) {
                delete(existingRoot, existingRoot.getName());
            }
        } catch (Exception e) {
            log.debug("A PersistenceException occurred while removing the root directory from the system.", e);
            throw new LocalSystemConfigurationException(e);
        }
    }

    @Override
    @ManagedOperation(description = "Delete root directories on the system denoted by the root names.")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "name", description = "The names of the root directories to delete ")
    })
    @Transactional
    public void deleteLocalSystemRootDirectories(List<String> names) throws LocalSystemConfigurationException {
        log.debug("Head directories have been requested for delete. directory names:" + names);
        try {
            // Names are handled in list order; unknown names are skipped, and the first failure
            // ends the loop and is wrapped. For example, with [a, b, c] where b is denied, a has
            // already been processed and c is never reached. A null list fails on iteration and is
            // wrapped the same way.
            for (String name : names) {
                // Lookup through getLocalSystemRootDirectory, so the caller also needs READ on
                // each name, and a name stored twice fails here.
                RootDirectory rootDirectory = getLocalSystemRootDirectory(name);
                if (rootDirectory != null) {
                    delete(rootDirectory, name);
                }
            }
        } catch (Exception e) {
            log.debug("A PersistenceException occurred while removing a root directory from the system.", e);
            throw new LocalSystemConfigurationException(e);
        }
    }


    @PreAuthorize(value = "hasPermission(#rootDirectory.name, 'Platform.Server Directory', 'READ')")
    private RootDirectory read(RootDirectory rootDirectory) {
        // Distinguishes a directory that exists but is unreadable (AccessDeniedException) from one
        // that does not exist (null returned by the caller of this method).
        if (!aclConfigurationManager.hasPermission(rootDirectory.getName(), "Platform.Server Directory", SpectrumPermission.READ.getMask())) {
            throw new AccessDeniedException("Access is denied");
        }
        return rootDirectory;
    }

    @PreAuthorize(value = "hasPermission(#existingRoot.name, 'Platform.Server Directory', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#name", objectType = OBJECT_TYPE, tags = "Configuration")
    private void delete(RootDirectory existingRoot, String name) {
        // DELETE is checked on the stored name. The ACL entry is removed by the name argument,
        // which both callers pass equal to the stored name: the id path passes getName(), and the
        // bulk path passes the name it looked up.
        if (!aclConfigurationManager.hasPermission(existingRoot.getName(), "Platform.Server Directory", SpectrumPermission.DELETE.getMask())) {
            throw new AccessDeniedException("Access is denied");
        }
        // The entity is removed before its ACL entry.
        entityManager.remove(RootDirectory.class, existingRoot.getId());
        aclConfigurationManager.deleteAce("Platform.Server Directory", name);
    }
    
    @ManagedOperation(description = "Get a list of all the root directories on the system.")
    @PostFilter(value = "hasPermission(filterObject.name, 'Platform.Server Directory', 'READ')")
    public List<RootDirectory> getLocalSystemRootDirectories() throws LocalSystemConfigurationException {
        log.debug("A request to retrieve all of the root directories for the local system has been sent to the system.");
        try {
            // Unfiltered select of every RootDirectory; per-item READ filtering is applied
            // afterwards by the PostFilter on the returned list.
            Select select = entityManager.createStatementBuilder().select(RootDirectory.class);
            Query<RootDirectory> query = this.entityManager.createQuery(select);
            return query.execute().asList();
        } catch (Exception e) {
            log.debug("A PersistenceException has occurred while retrieve a list of all the RootDirectories on the system.", e);
            throw new LocalSystemConfigurationException(e);
        }
    }

    @ManagedAttribute(description ="Returns the boolean that determines whether or not the system honors the mounts.")
    public boolean isMountsEnabled() {
        log.debug("A request to retrieve the mounts-honored status has been sent to the system.");
        return mountsEnabled;
    }

    /**
     * Guarded by WRITE on the global configuration type rather than on any single directory. The
     * audit object id records the new state as a readable phrase, chosen by the boolean.
     */
    @PreAuthorize(value = "hasDefaultPermission('" + SERVER_DIRECTORY_CONFIG_ACL_TYPE + "', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#enabled ? 'Enable directory restriction' : 'Disable directory restriction'", objectType = OBJECT_TYPE, tags = "Configuration")
    public void setMountsEnabled(boolean enabled) {
        // Only sets the field; the effect of the flag lies with readers of isMountsEnabled.
        this.mountsEnabled = enabled;
    }
}
