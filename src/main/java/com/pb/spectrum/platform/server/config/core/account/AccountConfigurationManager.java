package com.pb.spectrum.platform.server.config.core.account;

import com.g1.dcg.server.security.AccountPasswordPolicy;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationProvider;

import java.util.Collection;

/**
 * The account configuration manager manages user accounts.
 * 
 */
public interface AccountConfigurationManager extends AccountConfigurationProvider {

    /**
     * Both ACL type names are spliced into single-quoted Spring Security expressions by the
     * implementation, so a value containing a quote would break those expressions. USER_ACL_TYPE
     * guards individual accounts, keyed by account name.
     */
    public static final String USER_ACL_TYPE = "Platform.User";
    /**
     * Used with hasDefaultPermission, which takes no object id. The password policy is a single
     * record stored under one fixed id, not one per account.
     */
    public static final String SECURITY_CONFIG_ACL_TYPE = "Platform.System Security Configuration";

    /**
     * Add a new account.
     * 
     * @param account
     *            the new account to add.
     * @throws AccountConfigurationException
     *             if the account cannot be added.
     */
    void addAccount(UserAccount account) throws AccountConfigurationException;

    /**
     * Remove an existing account by name.
     * 
     * @param name
     *            name of the account to be removed.
     * @throws AccountConfigurationException
     *             if the account cannot be removed.
     */
    void removeAccount(String name) throws AccountConfigurationException;

    /**
     * Get an individual account by name.
     * 
     * @param name
     *            name of the account to be retrieved.
     * @param clearPassword
     *            whether the password is cleared from the returned account.
     * @return the matching account.
     * @throws AccountConfigurationException
     *             if the account cannot be retrieved.
     */
    UserAccount getAccount(String name, boolean clearPassword) throws AccountConfigurationException;

    /**
     * Retrieves all non-privileged accounts in the system.
     * 
     * @return the set of all non-privileged accounts in the system.
     * @throws AccountConfigurationException
     */
    Collection<UserAccount> getNonPrivilegedAccounts() throws AccountConfigurationException;

    /**
     * Return the account password policy in the system.
     * 
     * @return AccountPasswordPolicy exists in the system.
     * @throws AccountConfigurationException
     */
    AccountPasswordPolicy getPasswordPolicy() throws AccountConfigurationException;

    /**
     * Update account password policy in the system.
     * 
     * @param passwordPolicy
     *            new password policy will be set in the system.
     * @throws AccountConfigurationException
     */
    void updatePasswordPolicy(AccountPasswordPolicy passwordPolicy) throws AccountConfigurationException;

    /**
     * Returns whether the specified role is assigned to at least one account in the system.
     * 
     * @param role
     * @return true if the role is assigned to any accounts, false otherwise
     */
    boolean isRoleAssigned(String role);

}
