/*
 * Connects product code to the ACL layer for per-sid permission overrides and the permissions on
 * secured entities. A sid is a user when `principal` is true and a role otherwise. Lookups build
 * an `Authentication` for the requested sid, or use the current caller's, and pass it to
 * `AclSecurityHelper`. Writes read the sid's existing override list, change or add one `Ace`, and
 * store the whole list through `AclConfigurationManager`. The JMX-exposed getter and setter use a
 * bitmask for the permissions of one entity.
 */
package com.pb.spectrum.platform.server.config.core.acl.impl;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.security.Ace;
import com.pb.spectrum.api.security.ControlledEntity;
import com.pb.spectrum.api.security.ProductAclManager;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.Securable;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityUtil;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.core.Authentication;

@ManagedResource(
        objectName = "com.pb.spectrum.platform.config:manager=ProductAclConfigurationManager",
        description = "Product ACL Configuration Manager")
public class ProductAclConfigurationManager implements ProductAclManager
{
    private AccountConfigurationManager accountConfigurationManager;
    private AclConfigurationManager aclConfigurationManager;
    private AclSecurityHelper aclSecurityHelper;
    /**
     * Maps one permission's bit mask to the name placed on a `Securable`;
     * `setPermissions(Securable)` looks up each permission parsed from the caller's mask here.
     */
    private Map<Integer, String> permissionStrings;

    public void setAccountConfigurationManager(AccountConfigurationManager configMgr)
    {
        accountConfigurationManager = configMgr;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr)
    {
        aclConfigurationManager = configMgr;
    }

    public void setAclSecurityHelper(AclSecurityHelper securityHelper)
    {
        aclSecurityHelper = securityHelper;
    }

    public void setPermissionStrings(Map<Integer, String> permissionStrings)
    {
        this.permissionStrings = permissionStrings;
    }

    @ManagedOperation(description = "Get permission overrides for sid/entity")
    @ManagedOperationParameters(
    {
            @ManagedOperationParameter(name = "sid", description = "User or role name"),
            @ManagedOperationParameter(name = "principal", description = "True for user, false for role"),
            @ManagedOperationParameter(name = "entityType", description = "Secured Entity type name"),
            @ManagedOperationParameter(name = "entityId", description = "Secured Entity ID")
    })
    @SystemMethod
    @Override
    public int getPermissions(String sid, boolean principal, String entityType, String entityId) throws ProductSecurityException
    {
        // Roles are gathered only for a user sid; a role sid gets an empty role list, and so does
        // a user whose account lookup returns null.
        Collection<String> roles = new ArrayList<String>();
        if (principal) {
            try {
                UserAccount userAccount = accountConfigurationManager.getAccount(sid);
                if (userAccount != null) {
                    roles.addAll(userAccount.getRoles());
                }
            } catch (AccountConfigurationException e) {
                // The system user has no stored account; treat it as admin
                if (SecurityHelper.getInstance().isSystemUser(sid)) {
                    roles.add("admin");
                } else {
                    // Any other account lookup failure reaches the caller as a
                    // `ProductSecurityException` that wraps the original exception.
                    throw new ProductSecurityException(e);
                }
            }
        }
        // An authentication built for the requested sid makes the helper evaluate that sid's
        // permissions rather than the caller's.
        Authentication authentication = AclSecurityUtil.createAuthentication(sid, principal, roles);
        return aclSecurityHelper.getPermissions(authentication, entityType, entityId);
    }

    @Override
    public int getPermissions(String entityType, String entityId)
    {
        // Unlike the four-argument overload, this evaluates the permissions of whoever is logged
        // in on the current thread.
        return aclSecurityHelper.getPermissions(SecurityHelper.getInstance().getAuthentication(), entityType, entityId);
    }

    @Override
    public void setPermissions(Securable securable)
    {
        // A null securable is ignored and nothing is set.
        if (securable != null) {
            // The mask is computed for the current caller through the two-argument helper call,
            // with the identifier passed as its `toString()` form.
            int permissionMask = aclSecurityHelper.getPermissions(securable.getType(), securable.getIdentifier().toString());
            // The combined mask is split into individual permissions so that each can be turned
            // into its configured name.
            Permission[] permissions = SpectrumPermission.parseMask(permissionMask);
            Set<String> permissionValues = new HashSet<String>();
            assert permissions != null;
            for (Permission perm : permissions) {
                permissionValues.add(permissionStrings.get(perm.getMask()));
            }
            // A set is used, so permissions that map to the same name appear only once.
            securable.setPermissions(permissionValues);
        }

    }

    @Override
    @SystemMethod
    public void setPermissions(String sid, boolean principal, Collection<Ace> permissions)
    {
        // The whole collection is handed to the configuration manager in one call; the per-entity
        // setter below relies on this by always passing the sid's full list.
        aclConfigurationManager.setOverrides(sid, principal, permissions);
    }

    @ManagedOperation(description = "Set permission overrides for sid/entity")
    @ManagedOperationParameters(
    {
            @ManagedOperationParameter(name = "sid", description = "User or role name"),
            @ManagedOperationParameter(name = "principal", description = "True for user, false for role"),
            @ManagedOperationParameter(name = "entityType", description = "Secured Entity type name"),
            @ManagedOperationParameter(name = "entityId", description = "Secured Entity ID"),
            @ManagedOperationParameter(name = "permissionMask", description = "Permission bitmask")
    })
    @SystemMethod
    @Override
    public void setPermissions(String sid, boolean principal, String entityType, String entityId, int permissionMask)
    {
        // Traced values: a mask of 5 gives grant 5 and deny 0; a mask of 0 gives grant 0 and deny
        // 63; a negative mask such as -1 gives both grant and deny 0.
        int grantMask = permissionMask > 0 ? permissionMask : 0;
        // A zero mask denies every permission bit
        int denyMask = (permissionMask == 0) ? 63 : 0;
        // Copying into a new `ArrayList` lets a new entry be appended without touching the
        // returned collection, but matched entries are still the same `Ace` objects and are
        // changed in place.
        List<Ace> overrides = new ArrayList<Ace>(aclConfigurationManager.getOverrides(sid, principal));
        boolean foundMatch = false;
        for (Ace ace : overrides) {
            // An override is identified by entity type plus id; because of the `break`, only the
            // first matching entry is updated.
            if (ace.getTypeName().equals(entityType) && ace.getId().equals(entityId)) {
                foundMatch = true;
                ace.setGrantMask(grantMask);
                ace.setDenyMask(denyMask);
                break;
            }
        }
        if (!foundMatch) {
            // With no existing override for this entity, a new one is appended so the sid's other
            // overrides are kept.
            overrides.add(new Ace(entityType, entityId, grantMask, denyMask));
        }
        // The full list, not only the changed entry, is written back through the three-argument
        // overload.
        setPermissions(sid, principal, overrides);
    }

    @Override
    public Collection<Ace> getPermissionOverrides(String sid, boolean principal)
    {
        return aclConfigurationManager.getOverrides(sid, principal);
    }

    @Override
    public Collection<Ace> getPermissionOverrides(String sid, boolean principal, String entityType)
    {
        return aclConfigurationManager.getOverrides(sid, principal, entityType);
    }

    @Override
    public Collection<ControlledEntity> getEntities(String entityType)
    {
        Collection<ControlledEntity> returnedEntities = new ArrayList<ControlledEntity>();
        Collection<com.pb.spectrum.platform.server.config.core.acl.ControlledEntity> entities = aclConfigurationManager.getEntities(entityType);
        // A null or empty result from the manager yields an empty list, so callers never get null.
        if (entities != null && !entities.isEmpty()) {
            for (com.pb.spectrum.platform.server.config.core.acl.ControlledEntity entity : entities) {
                // Each internal entity is converted to the API type by copying its type, id and
                // child-entities flag.
                returnedEntities.add(new ControlledEntity(entity.getType(), entity.getId(), entity.isChildEntitiesAllowed()));
            }
        }
        return returnedEntities;
    }
}
