/*
 * Spring bean that manages user accounts on top of MutableUserAccountService, with each guarded
 * method checked by @PreAuthorize ACL rules and write operations recorded by @Audit. Adding an
 * account checks that the name is new and that the password passes AccountPasswordPolicyEntity.
 * Updating checks, in order, that the account exists, that it is not immutable, the password
 * policy, the protected-user limits and the caller's right to change roles, then saves the account
 * and invalidates tokens when security-relevant fields changed. All collaborators are injected
 * through the setters and must be set before these methods run. The account named "system" is
 * hidden from every read path.
 */
package com.pb.spectrum.platform.server.config.core.account.impl;

import com.g1.dcg.server.security.AccountPasswordPolicy;
import com.g1.dcg.server.security.RoleConstants;
import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.server.security.web.token.TokenManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPrivilegedRoles;
import com.pb.spectrum.platform.server.common.security.config.account.MutableUserAccountService;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.core.account.AccountAlreadyExistsException;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;
import com.pb.spectrum.platform.server.config.core.account.AccountNotFoundException;
import com.pb.spectrum.platform.server.config.core.account.AccountPasswordPolicyViolationException;
import com.pb.spectrum.platform.server.config.core.setting.SettingConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides the implementation for a Spring bean that provides methods to manage user accounts.
 * 
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=AccountConfigurationManager",
        description = "Account Configuration Manager")
public class AccountConfigurationManagerImpl implements AccountConfigurationManager, RoleConstants {

    /**
     * getAccount reports this name as not found, and getAccounts filters it out of every listing.
     */
    private static final String SYSTEM_ACCOUNT = "system";

    /**
     * The logger is keyed on the interface, not on this implementation class.
     */
    private static final Log log = LogFactory.getLog(AccountConfigurationManager.class);

    private static final String OBJECT_TYPE = "Account";

    private MutableUserAccountService userAccountService;

    private AccountPasswordPolicyEntity accountPasswordPolicyEntity;

    private SpectrumPrivilegedRoles privilegedRoles;

    private SettingConfigurationManager settingConfigurationManager;

    /**
     * Names that cannot be removed or disabled, and whose roles updateAccount always restores from
     * the stored copy; a null set means no user is protected.
     */
    private Set<String> protectedUsers;

    /**
     * A null set means no user is immutable, so isImmutableUser returns false for every name.
     */
    private Set<String> immutableUsers;

    /**
     * Used to invalidate a user's tokens after a password change, a disable, a role change or a
     * removal.
     */
    private TokenManager tokenManager;

    public void setUserAccountService(MutableUserAccountService accountService) {
        this.userAccountService = accountService;
    }

    public void setPrivilegedRoles(SpectrumPrivilegedRoles roles) {
        this.privilegedRoles = roles;
    }

    public void setProtectedUsers(Set<String> users) {
        this.protectedUsers = users;
    }

    /**
     * @param immutableUsers
     *            Users that are unable to be modified in any way. Not even the password.
     */
    public void setImmutableUsers(Set<String> immutableUsers) {
        this.immutableUsers = immutableUsers;
    }

    /**
     * Set an instance of {@link AccountPasswordPolicyEntity}
     * 
     * @param accountPasswordPolicyEntity
     *            used for persisting and retrieving account password policy
     */
    public void setAccountPasswordPolicyEntity(AccountPasswordPolicyEntity accountPasswordPolicyEntity) {
        this.accountPasswordPolicyEntity = accountPasswordPolicyEntity;
    }

    public void setSettingConfigurationManager(SettingConfigurationManager settingConfigurationManager) {
        this.settingConfigurationManager = settingConfigurationManager;
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    /**
     * Startup does nothing beyond logging.
     */
    @SystemMethod
    public void start() throws Exception {
        log.info("Started");
    }

    public void stop() {
        log.info("Stopped");
    }

    @Override
    @Transactional
    @PreAuthorize("hasPermission(#account.name, '" + USER_ACL_TYPE + "', 'CREATE')")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Create",
            exceptionConvertsToError = true,
            objectId = "#account.name",
            objectType = OBJECT_TYPE,
            tags = {"Configuration", "Security"})
    public void addAccount(UserAccount account) throws AccountConfigurationException {
        String name = account.getName();

        // The existence check goes straight to the service rather than through getAccount, so a
        // stored "system" account counts as existing and blocks creation under that name.
        UserAccount existingAccount = userAccountService.getAccount(name);

        if (existingAccount != null) {
            throw new AccountAlreadyExistsException("Account already exists: " + name);
        }

        else if (!this.accountPasswordPolicyEntity.validate(account)) {
            // validate fails whenever the password is null, so a new account must always carry a
            // password.
            throw new AccountPasswordPolicyViolationException("Account " + name + " violated password policy");
        }

        // The account is created only after both the duplicate check and the policy check have
        // passed.
        userAccountService.createAccount(account);
    }

    @Override
    @Transactional
    @PreAuthorize("hasPermission(#account.name, '" + USER_ACL_TYPE + "', 'WRITE')")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Update",
            exceptionConvertsToError = true,
            objectId = "#account.name",
            objectType = OBJECT_TYPE,
            tags = {"Configuration", "Security"})
    public void updateAccount(UserAccount account) throws AccountConfigurationException {
        if (account == null) {
            throw new IllegalArgumentException("Cannot update null account");
        }

        // The stored copy keeps its password, roles and enabled flag; it serves as the baseline
        // for every comparison below.
        UserAccount existingAccount = userAccountService.getAccount(account.getName());
        if (existingAccount == null) {
            throw new AccountConfigurationException("Account [" + account.getName()
                    + "] doesn't exist and cannot be updated");
        }

        // The immutable check comes before the password check, so even a password-only change is
        // refused for these names.
        if (isImmutableUser(account)) {
            throw new AccountConfigurationException("Cannot modify immutable account " + account.getName());
        }

        // A null password means the password is left unchanged; any non-null value is treated as a
        // new password, which is validated and causes token invalidation.
        boolean passwordModified = account.getPassword() != null;

        // Only a change from enabled to disabled counts here, so re-enabling an account does not
        // invalidate its tokens.
        boolean accountDisabled = existingAccount.isEnabled() && !account.isEnabled();

        // This is computed before the protected-user branch below may overwrite the roles. For a
        // protected user who submits different roles, the stored roles are kept but the tokens are
        // still invalidated.
        boolean rolesModified = isModifiedRoles(account, existingAccount);

        // The checks form one else-if chain, so the role-permission check below runs only for
        // users who are not protected.
        if (passwordModified && !this.accountPasswordPolicyEntity.validate(account)) {
            throw new AccountPasswordPolicyViolationException("Account " + account.getName()
                    + " violated password policy");
        }

        else if (isProtectedUser(account)) {
            // A protected account cannot be disabled; otherwise its requested roles are replaced
            // with the stored ones, so role edits to it are ignored without an error.
            if (!account.isEnabled()) {
                throw new AccountConfigurationException("Cannot disable account " + account.getName());
            } else {
                account.setRoles(existingAccount.getRoles());
            }
        }

        else if (isDifferentSets(account.getRoles(), existingAccount.getRoles()) && !canModifyRoles()) {
            // isDifferentSets treats null and empty as equal, unlike isModifiedRoles. New roles
            // null against stored {} need no admin rights here, yet rolesModified is true and the
            // tokens are still invalidated.
            throw new AccountConfigurationException("Cannot modify roles for user '" + account.getName() + "'");
        }

        // The account is saved before the tokens are invalidated; if saving throws, the existing
        // tokens stay valid.
        userAccountService.updateAccount(account);

        if (passwordModified || accountDisabled || rolesModified) {
            tokenManager.invalidateTokensForUser(account.getName(), "Updated User");
        }
    }

    /**
     * Have the roles been modified
     */
    private boolean isModifiedRoles(UserAccount newAccount, UserAccount existingAccount) {
        // Both null gives false, and exactly one null gives true even when the other set is empty.
        // Otherwise mutual containsAll tests set equality: {admin, user} against {user} gives
        // true.
        Set<String> newRoles = newAccount.getRoles();
        Set<String> existingRoles = existingAccount.getRoles();
        if (newRoles == null && existingRoles == null) {
            return false;
        }

        if (newRoles == null || existingRoles == null) {
            return true;
        }

        return !existingAccount.getRoles().containsAll(newAccount.getRoles())
                || !newAccount.getRoles().containsAll(existingAccount.getRoles());
    }

    @Override
    public void changePassword(String username, String newPassword) throws AccountConfigurationException {
        // The password is not cleared (false), so the comparison below is against the value the
        // service returned. A missing account or "system" throws AccountNotFoundException.
        UserAccount userAccount = getAccount(username, false);
        // When the new password equals the returned one, no update is made and no tokens are
        // invalidated.
        if (!newPassword.equals(userAccount.getPassword())) {
            userAccount.setPassword(newPassword);
            updateAccount(userAccount);
        }
    }

    @Override
    @Transactional
    @PreAuthorize("hasPermission(#name, '" + USER_ACL_TYPE + "', 'DELETE')")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Delete",
            exceptionConvertsToError = true,
            objectId = "#name",
            objectType = OBJECT_TYPE,
            tags = {"Configuration", "Security"})
    public void removeAccount(String name) throws AccountConfigurationException {
        if (name == null) {
            throw new AccountConfigurationException("Null account name provided for removal");
        }

        // Trimming makes a name of only spaces count as empty.
        if (name.trim().equals("")) {
            throw new AccountConfigurationException("Empty account name provided for removal");
        }

        // Protected names fail with Spring's AccessDeniedException, not with an
        // AccountConfigurationException.
        if (isProtectedUser(name)) {
            throw new AccessDeniedException("Cannot remove " + name + " account");
        }

        // getAccount throws AccountNotFoundException for an unknown name or for "system", so
        // removing such a name fails instead of doing nothing.
        UserAccount account = getAccount(name);

        if (account != null) {
            // The account is removed first, then the settings stored under its name, and finally
            // its tokens are invalidated.
            userAccountService.removeAccount(name);
            settingConfigurationManager.remove(account.getName());
            tokenManager.invalidateTokensForUser(name, "User Deleted");

        }
    }

    @Override
    @PreAuthorize("hasPermission(#name, '" + USER_ACL_TYPE + "', 'READ')")
    public UserAccount getAccount(String name) throws AccountConfigurationException {
        // This single-argument form always clears the password from the result.
        return getAccount(name, true);
    }

    @Override
    @PreAuthorize("hasPermission(#name, '" + USER_ACL_TYPE + "', 'READ')")
    public UserAccount getAccount(String name, boolean clearPassword) throws AccountConfigurationException {
        try {
            UserAccount account = userAccountService.getAccount(name);

            // "system" is reported as not found even when the service holds an account for it.
            if (isSystemAccount(name) || account == null) {
                throw new AccountNotFoundException("UserAccount not found for " + name);
            } else if (account != null && clearPassword) {
                // make sure the password is never sent to a client
                account.setPassword(null);
            }
            return account;
        } catch (AccountConfigurationException e) {
            // AccountConfigurationException and its subclasses, such as AccountNotFoundException,
            // pass through unchanged; any other exception is wrapped below.
            throw e;
        } catch (Exception e) {
            throw new AccountConfigurationException(e);
        }
    }

    @Override
    @ManagedAttribute(description = "Get all accounts")
    @PostFilter("hasPermission(filterObject.name, '" + USER_ACL_TYPE + "', 'READ')")
    public Collection<UserAccount> getAccounts() {
        // all accounts except the system account
        return userAccountService.listAccounts()
                .stream()
                .filter(a -> !a.getName().equals(SYSTEM_ACCOUNT))
                .collect(Collectors.toList());
    }

    @Override
    public List<UserAccount> getNonPrivilegedAccounts()
            throws AccountConfigurationException {

        // An account is left out as soon as any one of its roles is privileged; the list is built
        // from getAccounts, so "system" never appears.
        List<UserAccount> nonPrivilegedAccounts = new ArrayList<UserAccount>();
        for (UserAccount acct : getAccounts()) {
            boolean privileged = false;
            for (String role : acct.getRoles()) {
                if (privilegedRoles.isPrivileged(role, false)) {
                    privileged = true;
                    break;
                }
            }
            if (!privileged) {
                nonPrivilegedAccounts.add(acct);
            }
        }

        return nonPrivilegedAccounts;
    }

    @Override
    @ManagedAttribute(description = "Get account password policy")
    @PreAuthorize("hasDefaultPermission('" + SECURITY_CONFIG_ACL_TYPE + "', 'READ')")
    public AccountPasswordPolicy getPasswordPolicy()
            throws AccountConfigurationException {

        return accountPasswordPolicyEntity.getPasswordPolicy();
    }

    @ManagedOperation(description = "Update account password policy")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "enableAdvanceControl", description = "Required field. Enable Account Password Policy for all users"),
            @ManagedOperationParameter(name = "minLength", description = "Required field. Minimum password length")})
    @PreAuthorize("hasDefaultPermission('" + SECURITY_CONFIG_ACL_TYPE + "', 'WRITE')")
    public void updatePasswordPolicy(boolean enableAdvanceControl, int minLength) throws AccountConfigurationException {
        AccountPasswordPolicy passwordPolicy = accountPasswordPolicyEntity.getPasswordPolicy();
        passwordPolicy.setEnableAdvanceControl(enableAdvanceControl);
        passwordPolicy.setMinLength(minLength);
        updatePasswordPolicy(passwordPolicy);
    }

    @ManagedOperation(description = "Clear account cache")
    public void clearAccountCache() {
        // Clears whatever the account service has cached.
        this.userAccountService.clearCachedValues();
    }

    @Override
    @Transactional
    @PreAuthorize("hasDefaultPermission('" + SECURITY_CONFIG_ACL_TYPE + "', 'WRITE')")
    @Audit(module = "Platform",
            level = AuditLogger.Level.INFO,
            event = "Update",
            exceptionConvertsToError = true,
            objectId = "AccountPasswordPolicy",
            objectType = OBJECT_TYPE,
            tags = {"Configuration", "Security"})
    public void updatePasswordPolicy(AccountPasswordPolicy passwordPolicy)
            throws AccountConfigurationException {

        // The given object is persisted as it stands, with no validation here.
        this.accountPasswordPolicyEntity.updatePasswordPolicy(passwordPolicy);
    }

    @Override
    public boolean isRoleAssigned(String role) {
        // Scans getAccounts and stops at the first match, so "system" is never considered; the
        // result is true when any listed account's role set contains the role.
        boolean ret = false;
        for (UserAccount userAccount : getAccounts()) {
            if (userAccount.getRoles().contains(role)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Return true if the user is a user that can not be removed.
     */
    private boolean isProtectedUser(UserAccount account) {
        // A null account is never protected.
        return account != null ? isProtectedUser(account.getName()) : false;
    }

    private boolean isProtectedUser(String name) {
        // A null set means no user is protected.
        return (this.protectedUsers != null) ? this.protectedUsers.contains(name) : false;
    }

    private boolean isImmutableUser(UserAccount account) {
        return account != null ? isImmutableUser(account.getName()) : false;
    }

    private boolean isImmutableUser(String name) {
        // A null set means no user is immutable.
        return (this.immutableUsers != null) ? this.immutableUsers.contains(name) : false;
    }

    private boolean isDifferentSets(Set set1, Set set2) {
        boolean ret = false;
        if (set1 != null && set2 != null) {
            // With both sets present, the result is true unless each set contains the other.
            ret = !(set1.containsAll(set2) && set2.containsAll(set1));
        } else if ((set1 != null && !set1.isEmpty()) || (set2 != null && !set2.isEmpty())) {
            ret = true;
        }

        return ret;
    }

    @PreAuthorize("hasSpecifiedRole('admin', 'superuser')")
    private boolean canModifyRoles() {
        // the role check of the current principal is performed here, as calls within this class bypass the annotation
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Without an authenticated principal name, role changes are refused.
        if (authentication == null || authentication.getName() == null) {
            return false;
        }
        if (authentication.getAuthorities() != null) {
            // The current authentication's granted authorities are checked first.
            for (GrantedAuthority authority : authentication.getAuthorities()) {
                if (isRoleManagerRole(authority.getAuthority())) {
                    return true;
                }
            }
        }
        // If no authority matches, the roles on the principal's stored account are checked, so a
        // role held only on the stored account also counts.
        UserAccount current = userAccountService.getAccount(authentication.getName());
        if (current == null || current.getRoles() == null) {
            return false;
        }
        for (String role : current.getRoles()) {
            if (isRoleManagerRole(role)) {
                return true;
            }
        }
        return false;
    }

    private boolean isRoleManagerRole(String role) {
        // The match is exact and case-sensitive against "admin" and "superuser".
        return "admin".equals(role) || "superuser".equals(role);
    }

    private boolean isSystemAccount(String name) {
        return SYSTEM_ACCOUNT.equals(name);
    }
}
