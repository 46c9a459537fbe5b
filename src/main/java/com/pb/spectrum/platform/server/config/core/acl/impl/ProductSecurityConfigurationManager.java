/*
 * Implements `ProductSecurityManager` as a thin facade. Entity, type and role operations go to
 * `AclConfigurationProvider`. Permission checks, role checks and collection filtering go to
 * `AclSecurityHelper`. Account operations go to `AccountConfigurationProvider`. Checked
 * configuration and authentication exceptions are turned into product security exceptions, except
 * in `listUsers`, which rethrows as a `RuntimeException`. Login and the system token use the
 * injected `SecurityHelper`, while the logged-in user name and token come from the
 * `SecurityHelper` singleton.
 */
package com.pb.spectrum.platform.server.config.core.acl.impl;

import com.g1.dcg.server.security.AuthenticationException;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.AccountInfo;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductAuthenticationException;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.ProductSecurityRole;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public class ProductSecurityConfigurationManager implements ProductSecurityManager
{
    private AclConfigurationProvider aclConfigurationProvider;
    private AclSecurityHelper aclSecurityHelper;
    /**
     * This injected helper serves only `login` and `getSystemToken`; the other methods call
     * `SecurityHelper.getInstance()` directly.
     */
    private SecurityHelper securityHelper;
    private AccountConfigurationProvider accountConfigurationProvider;

    public void setAclConfigurationProvider(AclConfigurationProvider provider)
    {
        aclConfigurationProvider = provider;
    }

    public void setAclSecurityHelper(AclSecurityHelper securityHelper)
    {
        aclSecurityHelper = securityHelper;
    }

    public void setSecurityHelper(SecurityHelper helper)
    {
        securityHelper = helper;
    }

    public void setAccountConfigurationProvider(AccountConfigurationProvider provider)
    {
        accountConfigurationProvider = provider;
    }

    public void registerControlledEntityType(String type, ProductSecurityPermission... allowablePermissions)
    {
        // The varargs permissions are converted to the provider's form, and the third argument is
        // always passed as false.
        aclConfigurationProvider.registerType(type, ProductSecurityPermission.convert(allowablePermissions), false);
    }

    public void unregisterControlledEntityType(String type) throws ProductSecurityException
    {
        try {
            aclConfigurationProvider.unregisterType(type);
        } catch (Exception e) {
            // Any exception from the provider, checked or not, is rethrown with the type name in
            // the message and the original as cause.
            throw new ProductSecurityException("Unable to unregister type=" + type, e);
        }
    }

    public void createControlledEntity(String type, String id)
    {
        // The shorter overloads fill in defaults: no parent (null) and no children allowed
        // (false).
        createControlledEntity(type, id, null);
    }

    public void createControlledEntity(String type, String id, String parentId)
    {
        createControlledEntity(type, id, parentId, false);
    }

    public void createControlledEntity(String type, String id, boolean canHaveChildren)
    {
        createControlledEntity(type, id, null, canHaveChildren);
    }

    public void createControlledEntity(String type, String id, String parentId, boolean canHaveChildren)
    {
        // Every `createControlledEntity` overload ends at this single provider call.
        aclConfigurationProvider.createAce(type, id, parentId, canHaveChildren);
    }

    public void updateParent(String type, String id, String newParentId)
    {
        aclConfigurationProvider.updateParent(type, id, newParentId);
    }

    public void deleteControlledEntity(String type, String id)
    {
        aclConfigurationProvider.deleteAce(type, id);
    }

    public void deleteControlledEntities(Select select)
    {
        aclConfigurationProvider.deleteAces(select);
    }

    public void addRole(ProductSecurityRole role)
    {
        aclConfigurationProvider.addRole(role);
    }

    public Collection<String> listRoles()
    {
        return aclConfigurationProvider.listRoles();
    }

    public boolean isRoleReadOnly(String role)
    {
        return aclConfigurationProvider.isRoleReadOnly(role);
    }

    public boolean hasAnyRole(String... roles)
    {
        return aclSecurityHelper.hasAnyRole(roles);
    }

    public Set<String> listUserRoles(String username) throws ProductSecurityException
    {
        Set<String> roles = new HashSet<String>();
        try {
            // A null account yields an empty set rather than an error; the returned set is a new
            // `HashSet` built here.
            UserAccount account = accountConfigurationProvider.getAccount(username);
            if (account != null) {
                roles.addAll(account.getRoles());
            }
        } catch (AccountConfigurationException e) {
            throw new ProductSecurityException(e);
        }
        return roles;
    }

    @Transactional
    public void setUserRoles(String username, Set<String> roles) throws ProductSecurityException
    {
        try {
            UserAccount account = accountConfigurationProvider.getAccount(username);
            if (account != null) {
                account.setRoles(roles);
                accountConfigurationProvider.updateAccount(account);
            }
        } catch (AccountConfigurationException e) {
            throw new ProductSecurityException(e);
        }
    }

    public boolean hasPermission(String id, String type, ProductSecurityPermission permission)
    {
        // Wildcard types are resolved by the configuration provider
        if (type.contains("*")) {
            // Types containing `*` skip the helper and are checked by the provider using the raw
            // permission mask.
            return aclConfigurationProvider.hasPermission(id, type, permission.getMask());
        }
        // Types without a wildcard are checked by `AclSecurityHelper` using the permission object
        // itself.
        return aclSecurityHelper.hasPermission(id, type, permission);
    }

    public void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission,
                            IdRetrievalStrategy idRetriever)
    {
        aclSecurityHelper.filterCollection(items, type, permission, idRetriever);
    }

    public void checkPermission(String id, String type, ProductSecurityPermission permission)
            throws ProductSecurityAccessDeniedException
    {
        // Because this check is built on `hasPermission`, the wildcard rule applies here too; the
        // exception records the logged-in user name together with the entity and permission that
        // were denied.
        if (!hasPermission(id, type, permission)) {
            throw new ProductSecurityAccessDeniedException(SecurityHelper.getInstance().getLoggedInUsername(), id, type, permission);
        }
    }

    public String getCurrentLoggedInUsername()
    {
        return SecurityHelper.getInstance().getLoggedInUsername();
    }

    public String getCurrentLoggedInToken()
    {
        return SecurityHelper.getInstance().getLoggedInToken();
    }

    public Collection<AccountInfo> listUsers()
    {
        try {
            List<AccountInfo> users = new ArrayList<AccountInfo>();
            // Each stored account is reduced to its name and email address.
            for (UserAccount acct : accountConfigurationProvider.getAccounts()) {
                users.add(new AccountInfo(acct.getName(), acct.getEmailAddress()));
            }
            return users;
        } catch (AccountConfigurationException e) {
            // The checked account exception is rethrown unchecked, so callers of `listUsers` are
            // not forced to catch it.
            throw new RuntimeException(e);
        }
    }

    public void renameControlledEntity(String type, String id, String newId)
    {
        aclConfigurationProvider.renameAce(type, id, newId);
    }

    public void copyControlledEntity(String type, String id, String newId, String newParentId)
    {
        aclConfigurationProvider.copyAce(type, id, newId, newParentId);
    }

    public void login(String username, String password) throws ProductAuthenticationException
    {
        try {
            // The third argument to `login` is passed as false.
            securityHelper.login(username, password, false);
        } catch (AuthenticationException e) {
            // Callers get this fixed message for any authentication failure; the original
            // exception is not attached.
            throw new ProductAuthenticationException("Invalid username or password.  Unable to authenticate.");
        }
    }

    public void changePassword(String username, String newPassword) throws ProductSecurityException
    {
        try {
            accountConfigurationProvider.changePassword(username, newPassword);
        } catch (AccountConfigurationException e) {
            // Only the message of the account exception is carried over, not the exception itself
            // as cause.
            throw new ProductSecurityException(e.getMessage());
        }
    }

    public String getSystemToken()
    {
        return securityHelper.getSystemToken();
    }
}
