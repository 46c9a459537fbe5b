/*
 * Implements the version manager by delegating all storage to an injected
 * VersionPersistenceManager, with Spring security and audit annotations on the operations. Each
 * public method validates its arguments and then calls a private method that carries the
 * per-entity permission and audit annotations, so the loaded or supplied Version is what those
 * expressions read. Commit stamps the current user, time, name and comment onto the version before
 * storing it. History lists descriptors, filters them by exposure or permission, and sorts them as
 * VersionHistory. The persistence manager must be set through its setter before any operation
 * runs.
 */
package com.pb.spectrum.platform.server.config.core.versioning.impl;

import com.g1.dcg.server.security.SecurityHelper;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditAdditionalData;
import com.pb.spectrum.api.audit.log.AuditAdditionalDataItems;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.versioning.VersionConfigurationException;
import com.pb.spectrum.platform.server.config.core.versioning.VersionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.VersionHistory;
import com.pb.spectrum.platform.server.config.core.versioning.persistence.VersionPersistenceManager;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostAuthorize;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:service=VersionConfigurationManager", description = "Version Configuration Manager")
public class VersionConfigurationManagerImpl implements VersionConfigurationManager {

    private static final Log log = LogFactory.getLog(VersionConfigurationManagerImpl.class);

    /**
     * Injected through the setter; every operation dereferences it.
     */
    private VersionPersistenceManager<Version> versionPersistenceManager;

    public VersionConfigurationManagerImpl() {
    }

    public void setVersionPersistenceManager(VersionPersistenceManager<Version> versionPersistenceManager) {
        this.versionPersistenceManager = versionPersistenceManager;
    }

    public void start() throws VersionConfigurationException {
    }

    /**
     * Requires WRITE on the entity under its type's permission name or that name plus Expose; for
     * a type that prints as Flow, the names checked are Platform.Flow and Platform.FlowExpose.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#version.entityId, 'Platform.' + #version.entityType.toString(), 'WRITE') || " +
            "hasPermission(#version.entityId, 'Platform.' + #version.entityType.toString() + 'Expose', 'WRITE')")
    public String commit(Version version, String name, String comment) throws VersionConfigurationException {
        return doCommit(version, name, comment);
    }

    /**
     * Annotated as a Create audit event keyed by the entity id, with the entity type and the
     * requested version name as extra data.
     */
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Create",
            exceptionConvertsToError = true,
            objectId = "#version.entityId",
            objectType = "Version",
            tags = "Configuration")
    @AuditAdditionalDataItems({@AuditAdditionalData(name = "type", value = "#version.entityType.toString()"),
            @AuditAdditionalData(name = "version", value = "#name")})
    private String doCommit(Version version, String name, String comment) throws VersionConfigurationException {
        // Null arguments raise the unchecked IllegalArgumentException rather than the declared
        // checked exception; a null comment is allowed.
        if (version == null) {
            throw new IllegalArgumentException("Cannot version null object");
        }

        if (name == null) {
            throw new IllegalArgumentException("Version name cannot be null");
        }

        if (log.isDebugEnabled()) {
            log.debug("Committing version: " + name + ", " + comment + "\n" + version);
        }

        // Creator and creation date come from the security context and the clock at call time,
        // overwriting any values the caller set on the object.
        String username = SecurityHelper.getInstance().getLoggedInUsername();

        version.setCreatedBy(username);
        version.setCreatedDate(new Date());

        version.setVersionName(name);
        version.setVersionComment(comment);

        // The caller's Version is changed in place, and the id returned is whatever the
        // persistence manager assigns.
        return versionPersistenceManager.addVersion(version);
    }


    @ManagedOperation(description = "Get version history")
    @ManagedOperationParameters({@ManagedOperationParameter(name = "entityId", description = "Id of entity to get history for"),
            @ManagedOperationParameter(name = "entityType.toString()", description = "Type of entity to get history for")})
    @Override
    public List<VersionHistory> getVersionHistory(String entityId, EntityType entityType) throws VersionConfigurationException {
        // Only entityId is checked; a null entityType goes straight to the persistence query.
        if (entityId == null) {
            throw new IllegalArgumentException("entityId cannot be null");
        }

        if (log.isDebugEnabled()) {
            log.debug("Getting version history for entity: " + entityId);
        }

        // Exposure and permission filtering happen inside listDescriptors, and sorted() uses
        // VersionHistory's natural ordering, so VersionHistory must be Comparable or this throws
        // ClassCastException at run time.
        List<VersionDescriptor> versions = listDescriptors(entityId, entityType);
        return versions.stream()
                .map(VersionHistory::new)
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Loads the full version first, so the private overload's DELETE check and audit can read its
     * entity id, type and name.
     */
    @Override
    @Transactional
    public void removeVersion(String versionId) throws VersionConfigurationException {
        if (versionId == null) {
            // A null id is reported as IllegalStateException here, unlike the
            // IllegalArgumentException thrown by commit.
            throw new IllegalStateException("versionId cannot be null");
        }

        Version version = versionPersistenceManager.loadVersion(versionId);
        removeVersion(version);
    }

    @PreAuthorize("hasPermission(#version.entityId, 'Platform.' + #version.entityType.toString(), 'DELETE')")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Delete",
            exceptionConvertsToError = true,
            objectId = "#version.entityId",
            objectType = "Version",
            tags = "Configuration")
    @AuditAdditionalDataItems({@AuditAdditionalData(name = "type", value = "#version.entityType.toString()"),
            @AuditAdditionalData(name = "version", value = "#version.versionName")})
    private void removeVersion(Version version) throws VersionConfigurationException {
        // Removal uses the loaded version's own id, not the string passed by the caller.
        versionPersistenceManager.removeVersion(version.getId());
    }

    @Override
    @Transactional
    public void update(String versionId, String name, String comment) throws VersionConfigurationException {
        // The name is checked before the id, so a name of "  " throws the checked
        // VersionConfigurationException even when the id is also blank; only a blank id raises
        // IllegalStateException.
        if (StringUtils.isEmpty(name) || StringUtils.isBlank(name)) {
            throw new VersionConfigurationException("Cannot update name with an empty value");
        }

        if (StringUtils.isEmpty(versionId) || StringUtils.isBlank(versionId)) {
            throw new IllegalStateException("versionId cannot be null or empty");
        }

        // Loads through getVersion rather than the persistence manager directly; a null result
        // becomes a not-found VersionConfigurationException.
        Version version = getVersion(versionId);
        if (version == null) {
            throw new VersionConfigurationException("Version not found on the system");
        }

        update(version, name, comment);
    }

    /**
     * Requires WRITE under the entity type's permission name, with no Expose alternative, and
     * records an Update audit with the new name and comment.
     */
    @PreAuthorize("hasPermission(#version.entityId, 'Platform.' + #version.entityType.toString(), 'WRITE')")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Update",
            exceptionConvertsToError = true,
            objectId = "#version.entityId",
            objectType = "Version",
            tags = "Configuration")
    @AuditAdditionalDataItems({@AuditAdditionalData(name = "type", value = "#version.entityType.toString()"),
            @AuditAdditionalData(name = "version", value = "#name"),
            @AuditAdditionalData(name = "comment", value = "#comment")})
    private void update(Version version, String name, String comment) {
        // Sets the new name and comment on the in-memory object, then persists them by id through
        // the metadata update call.
        if (version != null) {
            version.setVersionComment(comment);
            version.setVersionName(name);

            versionPersistenceManager.updateVersionMetadata(version.getId(), name, comment);
        }
    }

    /**
     * Runs after loading: a null result always passes, otherwise the caller needs WRITE under the
     * type or Expose permission name, checked against returnObject.name rather than the entity id.
     */
    @Override
    @PostAuthorize("returnObject == null || " +
            "hasPermission(returnObject.name, 'Platform.' + returnObject.entityType.toString(), 'WRITE') ||" +
            "hasPermission(returnObject.name, 'Platform.' + returnObject.entityType.toString() + 'Expose', 'WRITE')")
    public Version getVersion(String versionId) throws VersionConfigurationException {
        return versionPersistenceManager.loadVersion(versionId);
    }

    /**
     * Keeps each descriptor that is exposed or on whose entity the caller has WRITE under the type
     * or Expose name, and drops the rest from the returned list.
     */
    @PostFilter("filterObject.exposed || " +
            "hasPermission(filterObject.entityId, 'Platform.' + filterObject.entityType.toString(), 'WRITE') || " +
            "hasPermission(filterObject.entityId, 'Platform.' + filterObject.entityType.toString() + 'Expose', 'WRITE')")
    private List<VersionDescriptor> listDescriptors(String entityId, EntityType entityType) {
        return versionPersistenceManager.listVersions(entityId, entityType);
    }
}
