/*
 * Manages access-control configuration by delegating to an ACL service for entity entries and
 * overrides, a SID metadata service for per-role and per-account default masks, a type metadata
 * service for registered entity types, and a security helper for per-entity checks. Public methods
 * wrap these services with Spring pre/post authorization and audit annotations, and with
 * transactions on the write paths. Permission answers combine three sources: privileged roles,
 * which get every registered type, SID default masks, and per-entity override grants. start() must
 * run before the three platform types can be used, since it is what registers them.
 */
package com.pb.spectrum.platform.server.config.core.acl.impl;

import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.Ace;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.ProductSecurityRole;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityUtil;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPrivilegedRoles;
import com.pb.spectrum.platform.server.common.security.config.acl.AceOverride;
import com.pb.spectrum.platform.server.common.security.config.acl.SidIdentity;
import com.pb.spectrum.platform.server.common.security.config.acl.SpectrumMutableAclService;
import com.pb.spectrum.platform.server.common.security.config.sid.MutableSidMetadataService;
import com.pb.spectrum.platform.server.common.security.config.type.TypeMetadataService;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.acl.ControlledEntity;
import com.pb.spectrum.platform.server.config.core.acl.SidDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AlreadyExistsException;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.transaction.annotation.Transactional;

/**
 * Centralized security management service.
 * 
 */
@PersistentManager(persistName="accessManager")
@ManagedResource(objectName="com.pb.spectrum.platform.config:manager=AclConfigurationManager", description="Access Control Configuration Manager")
public class AclConfigurationManagerImpl implements AclConfigurationManager {
    private static final Log log = LogFactory.getLog(AclConfigurationManager.class);
    private static final String OBJECT_TYPE = "#principal ? 'Account' : 'Role'";
    private SpectrumMutableAclService aclService;
    private TypeMetadataService typeService;
    private MutableSidMetadataService sidService;
    private SpectrumPrivilegedRoles privilegedRoles;
    private AclSecurityHelper securityHelper;

    public void setAclService(SpectrumMutableAclService aclService) {
        this.aclService = aclService;
    }
    public void setTypeService(TypeMetadataService svc) {
        typeService = svc;
    }
    public void setPrivilegedRoles(SpectrumPrivilegedRoles roles) {
        privilegedRoles = roles;
    }
    public void setSidService(MutableSidMetadataService svc) {
        sidService = svc;
    }
    public void setAclSecurityHelper(AclSecurityHelper h) {
        securityHelper = h;
    }
    
    /**
     * Initialize internal services for security management.
     * Make sure the global security types are loaded.
     */
    public void  start() {
        // second argument is the bitmask of permissions available for the type
        registerType(SECURITY_CONFIG_ACL_TYPE, 3, true);
        registerType(ACL_OVERRIDES_ACL_TYPE, 11, true);
        registerType(ROLE_ACL_TYPE, 15, true);
    }

    @Override
    @Transactional
    public void createAce(String type, String id) {
        // No parent, no child entities and no owner; an entry that already exists is silently
        // skipped by performCreate.
        performCreate(type, id, null, false, null);
    }

    @Transactional
    public void createAce(String type, String id, String owner) {
        performCreate(type, id, null, false, owner);
    }

    @Override
    @Transactional
    public void createAce(String type, String id, String parentId, boolean canHaveChildren) {
        performCreate(type, id, parentId, canHaveChildren, null);
    }

    @Override
    @Transactional
    public void updateParent(String type, String id, String newParentId) {
        // createObjectIdentity turns a null id into a null identity, so a null newParentId reaches
        // the ACL service as a null parent.
        ObjectIdentity entityIdentity = createObjectIdentity(type, id);
        ObjectIdentity parentIdentity = createObjectIdentity(type, newParentId);
        aclService.updateParent(entityIdentity, parentIdentity);
    }

    @Override
    @Transactional
    public void renameAce(String type, String id, String newId) {
        ObjectIdentity entityIdentity = createObjectIdentity(type, id);
        aclService.renameAce(entityIdentity, newId);
    }

    @Override
    @Transactional
    public void copyAce(String type, String id, String newId, String newParentId) {
        ObjectIdentity entityIdentity = createObjectIdentity(type, id);
        // As in updateParent, a null newParentId gives a null parent identity for the copy.
        ObjectIdentity parentIdentity = createObjectIdentity(type, newParentId);
        aclService.copyAce(entityIdentity, newId, parentIdentity);
    }

    @Override
    @Transactional
    public void deleteAce(String type, String id) {
        // The second argument is passed as true to the ACL service's deleteAcl; in Spring's
        // MutableAclService that flag means child entries are deleted too.
        aclService.deleteAcl(createObjectIdentity(type, id), true);
    }

    @Override
    @Transactional
    public void deleteAces(Select select) {
        aclService.deleteAcls(select);
    }

    @Transactional
    @PreAuthorize("(#principal AND hasPermission(#name, 'Platform.User', 'WRITE') "
        + "OR !#principal AND hasPermission(#name, 'Platform.Role', 'WRITE'))")
    @Audit(module = "Platform",
           level = AuditLogger.Level.INFO,
           event = "Update",
           exceptionConvertsToError = true,
           objectId = "#name",
           objectType = OBJECT_TYPE,
           tags = {"Configuration", "Security"})
    public void setSidDefaults(String name, boolean principal, Map<String,Integer> permissionMap) {
        // Replaces the defaults with the whole map, keyed by entity type name with a permission
        // bitmask as value.
        sidService.setSidDefaults(new SidIdentityMetadata(name, principal), permissionMap);
    }

    @Transactional
    @PreAuthorize("(#principal AND hasPermission(#name, 'Platform.User', 'WRITE') "
        + "OR !#principal AND hasPermission(#name, 'Platform.Role', 'WRITE'))")
    @Audit(module = "Platform",
           level = AuditLogger.Level.INFO,
           event = "Update",
           exceptionConvertsToError = true,
           objectId = "#name",
           objectType = OBJECT_TYPE,
           tags = {"Configuration", "Security"})
    public void setSidDefaults(String name, boolean principal, String type, int permissionBitmask) {
        // Single-type variant: sets the bitmask for just one entity type of the SID.
        sidService.setSidDefaults(new SidIdentityMetadata(name, principal), type, permissionBitmask);
    }

    @Override
    @PreAuthorize("(#principal AND hasPermission(#name, 'Platform.User', 'READ') "
        + "OR !#principal AND hasPermission(#name, 'Platform.Role', 'READ'))")
    public Map<String,Integer> getSidDefaults(String name, boolean principal) {
        Map<String,Integer> sidDefaults;
        // Privileged roles are not read from storage; they get a synthetic map that grants
        // ADMINISTRATION on every registered type.
        if (privilegedRoles.isPrivileged(name, principal)) {
            sidDefaults = buildPrivilegedRoleDefaults();
        }
        else {
            SidMetadata sidMetadata = sidService.getSidMetadata(new SidIdentityMetadata(name, principal));
            // An unknown SID yields an empty map rather than null, so callers such as
            // hasDefaultPermission can call containsKey without a null check.
            sidDefaults = sidMetadata != null ? sidMetadata.getDefaults() : Collections.emptyMap();
        }
        return sidDefaults;
    }

    @Override
    @Transactional
    @PreAuthorize("(#principal AND hasPermission(#name, 'Platform.User', 'CREATE') "
        + "OR !#principal AND hasPermission(#name, 'Platform.Role', 'CREATE'))")
    @Audit(module = "Platform",
           level = AuditLogger.Level.INFO,
           event = "Create",
           exceptionConvertsToError = true,
           objectId = "#name",
           objectType = OBJECT_TYPE,
           tags = {"Configuration", "Security"})
    public void createSid(String name, boolean principal, boolean readOnly, Map<String,Integer> permissionMap) {
        // The SID metadata is written first; for roles an ACE root node is then created, so a role
        // can itself be secured as an entity of ROLE_ACL_TYPE.
        sidService.createSid(new SidIdentityMetadata(name, principal), readOnly, permissionMap);
        
        // if we created a role, create its ACE root node
        if (! principal) {
            // Creates the root with the role name as its id; if such an entry already exists,
            // performCreate logs and ignores it.
            createAce(ROLE_ACL_TYPE, name);
        }
    }

    @Override
    @PreAuthorize("(#principal AND hasPermission(#name, 'Platform.User', 'READ') "
        + "OR !#principal AND hasPermission(#name, 'Platform.Role', 'READ'))")
    public SidDescriptor getSid(String name, boolean principal) {
       SidMetadata metadata = sidService.getSidMetadata(new SidIdentityMetadata(name, principal), false);
       // Returns null when no metadata is found, unlike getSidDefaults, which returns an empty
       // map.
       return metadata != null 
                    ? 
                new SidDescriptor(new SidIdentity(metadata.getId().getSidName(), metadata.getId().isPrincipal()), metadata.isReadOnly())
                    :
                null;
    }
    
    @Override
    @PostFilter(value="(#principal AND hasPermission(filterObject.id.sidName, 'Platform.User', 'READ') "
        + "OR !#principal AND hasPermission(filterObject.id.sidName, 'Platform.Role', 'READ'))")
    public Collection<SidDescriptor> listSids(boolean principal) {
       // Each stored SID is turned into a descriptor; the @PostFilter then drops every descriptor
       // whose SID name the caller cannot READ, so the list can be shorter than what is stored.
       return sidService.listAllSids(principal).stream().map(m -> new SidDescriptor(new SidIdentity(m.getId().getSidName(), m.getId().isPrincipal()), m.isReadOnly())).collect(Collectors.toList());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addRole(ProductSecurityRole role) {
        // Builds the new role's defaults as the bitwise OR of all parent roles' defaults, then
        // overlays the role's own declared permissions.
        Map<String, Integer> sidDefaults = new HashMap<String, Integer>();
        
       if (role.getParentRoles() != null){
            for (String parentRole : role.getParentRoles()) {
                Map<String, Integer> currentParentDefaults = getSidDefaults(parentRole, false);
                if (currentParentDefaults != null) {
                    for (String name : currentParentDefaults.keySet()) {
                        int mask = currentParentDefaults.get(name);
                        // Merges parents per type: parent A {X:1} and parent B {X:2, Y:4} give
                        // {X:3, Y:4}.
                        if (sidDefaults.containsKey(name)) {
                            mask |= sidDefaults.get(name);
                        }
                        sidDefaults.put(name, mask);
                    }
                }
            }
        }
        
        String roleName = role.getName();
        Map<String, ProductSecurityPermission[]> permissions = role.getDefaultPermissions();
        for (String entityType : permissions.keySet()) {
            int mask = ProductSecurityPermission.convert(permissions.get(entityType));
             // put replaces the merged parent mask for that type rather than OR-ing into it: with
             // merged {X:3} and a declared X permission converting to 8, the result is X:8, not
             // 11.
             sidDefaults.put(entityType, mask);
        }
        
        // Roles added here are always created as groups (principal false) and read-only.
        createSid(roleName, false, true, sidDefaults);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> listRoles() {
        // Runs through listSids, so its @PostFilter is applied only if this call goes through the
        // Spring proxy.
        return listSids(false).stream().map(sid -> sid.getId().getSidName()).collect(Collectors.toList());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRoleReadOnly(String role) {
        SidMetadata sidMetadata = sidService.getSidMetadata(new SidIdentityMetadata(role, false));
        
        // An unknown role is reported as writable (false) rather than raising an error.
        if (sidMetadata == null){
            return false;
        }
        
        return sidMetadata.isReadOnly();
    }

    @Override
    @Transactional
    @PreAuthorize("(#principal AND hasPermission(#name, 'Platform.User', 'DELETE') "
        + "OR !#principal AND hasPermission(#name, 'Platform.Role', 'DELETE'))")
    @Audit(module = "Platform",
           level = AuditLogger.Level.INFO,
           event = "Delete",
           exceptionConvertsToError = true,
           objectId = "#name",
           objectType = OBJECT_TYPE,
           tags = {"Configuration", "Security"})
    public void deleteSid(String name, boolean principal) {
        // Metadata is removed first, then the ACL service is told the SID is gone so it can handle
        // that SID's entries.
        sidService.deleteSid(new SidIdentityMetadata(name, principal));
        aclService.sidDeleted(new SidIdentity(name, principal));
    }

    @Override
    public Map<String,Integer> getTypes() {
        return typeService.getTypePermissions();
    }

    @Override
    @Transactional
    public void registerType(String type, int availableBitmaskPermissions, boolean readOnly) {
        typeService.registerType(type, availableBitmaskPermissions, readOnly);
    }

    @Override
    @Transactional
    public void unregisterType(String type) {
        // Order matters: the type's root entry (id equal to the type name) is removed first, then
        // every SID default for the type, and last the type registration itself.
        deleteAce(type, type); // root entries
        sidService.removeType(type);
        typeService.unregisterType(type);
    }

    @Override
    public boolean hasPermission(String id, String type, int permission) {
        // The mask is split into Permission objects up front, so the wildcard branch can reuse one
        // parsed array for every matching type.
        Permission[] requestedPermissions = SpectrumPermission.parseMask(permission);

        if (type.contains("*")) {
            // if the requested type is a wildcard search, check what types are valid in this context
            // if any one of them is permitted we are done
            String filterType = type.replace("*", "%"); // convert to sql wildcard
            Map<String,Integer> permissions = typeService.getTypePermissions(filterType);
            for (String t : permissions.keySet()) {
                if (hasPermission(id, t, requestedPermissions)) {
                    return true;
                }
            }
            return false;
        }
        return hasPermission(id, type, requestedPermissions);
    }

    public boolean hasAnyPermission(List<AclConfigurationProvider.Check> checks) {
        // Short-circuits on the first check that passes; an empty list returns false.
        for (AclConfigurationProvider.Check check : checks) {
            if (hasPermission(check.getId(), check.getType(), check.getPermission())) {
                return true;
            }
        }
        return false;
    }

    public Set<String> getPermittedEntities(List<AclConfigurationProvider.Check> checks) {
        // Collects the id of each passing check; duplicate ids collapse in the set and the check's
        // type is not kept, so equal ids of different types are indistinguishable.
        Set<String> permittedEntities = new HashSet<>();
        checks.forEach((check) -> {
            if (hasPermission(check.getId(), check.getType(), check.getPermission())) {
                permittedEntities.add(check.getId());
            }
        });
        return permittedEntities;
    }

    /**
     * OR semantics: the entity passes if the helper grants any single permission taken from the
     * mask.
     */
    private boolean hasPermission(String id, String type, Permission[] requestedPermissions) {
        // accept any valid permission mask
        for (Permission currentPermission : requestedPermissions) {
            if (securityHelper.hasPermission(id, type, currentPermission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDefaultOrOverridePermission(String type, int permission) {
        if (type.contains("*")) {
            // if the requested type is a wildcard search, check what types are valid in this context
            // if any one of them is permitted we are done
            String filterType = type.replace("*", "%"); // convert to sql wildcard

            // Same wildcard expansion as hasPermission, but each matching type is checked against
            // defaults and overrides instead of against a specific entity.
            Map<String,Integer> permissions = typeService.getTypePermissions(filterType);
            for (String t : permissions.keySet()) {
                if (hasExactDefaultOrOverridePermission(t, permission)) {
                    return true;
                }
            }

            return false;
        }

        return hasExactDefaultOrOverridePermission(type, permission);
    }

    private boolean hasExactDefaultOrOverridePermission(String type, int permission) {
        boolean hasPermission = false;

        // Checks every SID of the current user, both the user principal and any roles or groups
        // the helper returns.
        Collection<Sid> currentUserSids = securityHelper.getCurrentUserSids();

        // search for default or override rules associated to a Sid for ability to access a type
        for (Sid sid : currentUserSids) {
            String name = AclSecurityUtil.getSidName(sid);
            boolean principal = AclSecurityUtil.isPrincipal(sid);

            // Short-circuit order: a privileged SID wins at once, then stored defaults, then
            // override grants, which cost a service read for each SID checked.
            if (privilegedRoles.isPrivileged(name, principal)
                || hasDefaultPermission(name, principal, type, permission)
                || hasOverridePermission(name, principal, type, permission)) {

                hasPermission = true;
                break;
            }
        }

        return hasPermission;
    }

    @Override
    public void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission,
            IdRetrievalStrategy idRetriever) {
        securityHelper.filterCollection(items, type, permission, idRetriever);
    }

    @Override
    @PreAuthorize("hasDefaultPermission('Platform.System Secured Entity Overrides', 'READ') AND"
            + "(#principal AND hasPermission(#sid, 'Platform.User', 'READ') OR !#principal AND hasPermission(#sid, 'Platform.Role', 'READ'))")
    public Collection<Ace> getOverrides(String sid, boolean principal) {
        Map<String,Ace> overrides = new HashMap<>();
        Collection<AceOverride> storedOverrides = aclService.getOverrides(new SidIdentity(sid, principal));
        Map<String,Collection<ControlledEntity>> tempControlledEntities = new HashMap<>();
        for (AceOverride override : storedOverrides) {
            // Overrides are keyed by "id:typeName"; only the first stored override for a key
            // builds the Ace, and later ones with the same key are skipped rather than merged.
            Ace ace = overrides.get(override.getId() + ":" + override.getTypeName());
            if (ace == null) {
                ace = new Ace();
                ace.setId(override.getId());
                ace.setTypeName(override.getTypeName());
                overrides.put(override.getId() + ":" + override.getTypeName(), ace);
                ace.setGrantMask(override.getGrantPermission());
                ace.setDenyMask(override.getDenyPermission());
                // Defaults to false; it is set to true only when a matching controlled entity
                // reports that children are allowed.
                ace.setChildEntitiesAllowed(false);
                Collection<ControlledEntity> entities;
                // Caches getEntities per type for the length of this call, so many overrides of
                // one type cause a single entity lookup.
                if (tempControlledEntities.containsKey(override.getTypeName())) {
                    entities = tempControlledEntities.get(override.getTypeName());
                } else {
                    entities = this.getEntities(override.getTypeName());
                    tempControlledEntities.put(override.getTypeName(), entities);
                }
                for (ControlledEntity entity : entities) {
                    // Linear scan by exact id match; if the overridden entity is not among the
                    // returned entities, childEntitiesAllowed stays false.
                    if (entity.getId().equals(override.getId())) {
                        ace.setChildEntitiesAllowed(entity.isChildEntitiesAllowed());
                        break;
                    }
                }
            }
        }
        return new ArrayList<>(overrides.values());
    }

    @Override
    public Collection<Ace> getOverrides(String sid, boolean principal, final String type) {
        // Type matching is exact and case-sensitive; the unfiltered call still loads every
        // override of the SID before filtering.
        List<Ace> aces = this
            .getOverrides(sid, principal)
            .parallelStream()
            .filter(override -> type.equals(override.getTypeName()))
            .collect(Collectors.toList());
        return new ArrayList<>(aces);
    }

    @Override
    @PreAuthorize("hasDefaultPermission('Platform.System Secured Entity Overrides', 'WRITE') AND"
        + "(#principal AND hasPermission(#sidName, 'Platform.User', 'WRITE') OR !#principal AND hasPermission(#sidName, 'Platform.Role', 'WRITE'))")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "OverrideUpdate",
            exceptionConvertsToError = true,
            objectId = "#sidName",
            objectType = OBJECT_TYPE,
            tags = {"Configuration", "Security"})
    public void setOverrides(String sidName, boolean principal, Collection<Ace> overrides) {
        // The SID must already exist; otherwise an IllegalArgumentException is thrown before
        // anything is stored.
        if(sidService.getSidMetadata(new SidIdentityMetadata(sidName, principal), false) == null) {
            throw new IllegalArgumentException("Unable to find sid name=" + sidName + ", principal=" + principal);
        }

        // Keyed by ObjectIdentity, which is built from type and id, so several Aces for the same
        // entity collapse into one override.
        Map<ObjectIdentity,AceOverride> entityOverrides = new HashMap<>();

        for (Ace ace : overrides) {
            ObjectIdentity id = createObjectIdentity(ace.getTypeName(), ace.getId());
            AceOverride override = entityOverrides.get(id);
            if (override == null) {
                override = new AceOverride();
                override.setId(ace.getId());
                override.setTypeName(ace.getTypeName());
                entityOverrides.put(id, override);
            }
            // Masks accumulate by OR: two Aces for the same entity with grants 1 and 2 store grant
            // 3; deny masks combine the same way.
            override.setGrantPermission(override.getGrantPermission() | ace.getGrantMask());
            override.setDenyPermission(override.getDenyPermission() | ace.getDenyMask());
        }
        // The whole collected set is passed to the ACL service in a single call for this SID.
        aclService.setOverrides(new SidIdentity(sidName, principal), entityOverrides.values());
    }

    @Override
    @PreAuthorize("hasDefaultPermission('Platform.System Secured Entity Overrides', 'DELETE') AND"
        + "(#principal AND hasPermission(#sidName, 'Platform.User', 'WRITE') OR !#principal AND hasPermission(#sidName, 'Platform.Role', 'WRITE'))")
    @Audit(module = "Platform",
           level = AuditLogger.Level.INFO,
           event = "OverrideDelete",
           exceptionConvertsToError = true,
           objectId = "#sidName",
           objectType = OBJECT_TYPE,
           tags = {"Configuration", "Security"})
    public void deleteOverrides(String sidName, boolean principal) {
        // Clears overrides by storing an empty collection through the same service call that
        // setOverrides uses.
        aclService.setOverrides(new SidIdentity(sidName, principal), new ArrayList<>());
    }

    /**
     * Keeps an entity if the caller holds any one of READ, WRITE, DELETE or EXECUTE on it for this
     * type.
     */
    @Override
    @PostFilter("hasPermission(filterObject.id, #forType, 'READ') or hasPermission(filterObject.id, #forType, 'WRITE')"
        + " or hasPermission(filterObject.id, #forType, 'DELETE') or hasPermission(filterObject.id, #forType, 'EXECUTE')")
    public Collection<ControlledEntity> getEntities(String forType) {
        // The service returns entity id mapped to a flag, which becomes the third constructor
        // argument that getOverrides later reads as isChildEntitiesAllowed.
        Map<String,Boolean> entities = aclService.getEntities(forType);
        Collection<ControlledEntity> controlledEntities = new ArrayList<>();
        for (String id : entities.keySet()) {
            ControlledEntity controlledEntity = new ControlledEntity(forType, id, entities.get(id));
            controlledEntities.add(controlledEntity);
        }
        return controlledEntities;
    }

    private void performCreate(String type, String id, String parentId, boolean canHaveChildren, String owner) {
        try {
            Acl parentAcl = null;

            if (parentId != null) {
                // A parent must already exist when its id is given; the entry is not created if
                // the lookup returns null.
                parentAcl = aclService.readAclById(createObjectIdentity(type, parentId));
                if (parentAcl == null) {
                    throw new IllegalArgumentException("No parent found with id=" + parentId);
                }
            }

            // The parent identity is taken from the loaded parent ACL; with no parentId the entry
            // is created as a root.
            aclService.createAcl(createObjectIdentity(type, id), parentAcl != null ? parentAcl.getObjectIdentity() : null, canHaveChildren, owner);
        }
        catch (AlreadyExistsException ignore) {
            if (log.isDebugEnabled()) {
                log.debug("Attempt to add existing type=" + type + ", id=" + id);
            }
        }
    }

    private boolean hasOverridePermission(String sidName, boolean principal, String forType, int permissionMask) {
        boolean hasPermission = false;
        for (AceOverride override : aclService.getOverrides(new SidIdentity(sidName, principal))) {
            // Type names compare case-insensitively here, unlike the exact map key in
            // hasDefaultPermission; only grant bits are consulted, and any bit shared with the
            // requested mask grants, so deny masks play no part in this check.
            if (override.getTypeName().equalsIgnoreCase(forType) && (override.getGrantPermission() & permissionMask) > 0) {
                hasPermission = true;
                break;
            }
        }
        return hasPermission;
    }

    @SystemMethod
    private boolean hasDefaultPermission(String sidName, boolean principal, String forType, int permissionMask) {
        boolean hasPermission = false;
        Map<String,Integer> sidDefaults = getSidDefaults(sidName, principal);
        // Tests each parsed permission against the stored mask for the type: a stored value of 5
        // and a parsed permission with mask 4 give 5 & 4 = 4 > 0, which grants.
        for (Permission permission : SpectrumPermission.parseMask(permissionMask)) {
            if (sidDefaults.containsKey(forType) && (sidDefaults.get(forType) & permission.getMask()) > 0) {
                hasPermission = true;
                break;
            }
        }
        return hasPermission;
    }

    private Map<String, Integer> buildPrivilegedRoleDefaults()
    {
        Map<String, Integer> privilegedRoleDefaults = new HashMap<>();
        // Covers only the types registered at call time; a type registered later appears on the
        // next call.
        for(String typeName : getTypes().keySet())
        {
            privilegedRoleDefaults.put(typeName, SpectrumPermission.ADMINISTRATION.getMask());
        }
        
        return privilegedRoleDefaults;
    }

    private ObjectIdentity createObjectIdentity(String type, Serializable id) {
        // A null id maps to a null identity, which the parent-related methods pass through as "no
        // parent".
        if (id == null) {
            return null;
        }
        return new ObjectIdentityImpl(type, id);
    }
}
