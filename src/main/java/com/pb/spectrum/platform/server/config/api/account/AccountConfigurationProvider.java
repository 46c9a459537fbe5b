package com.pb.spectrum.platform.server.config.api.account;

import com.g1.dcg.server.security.UserAccount;

import java.util.Collection;

/**
 * The user accounts of the server.
 */
public interface AccountConfigurationProvider {

    /**
     * @return the account without its password
     * @throws AccountConfigurationException when there is no such account
     */
    UserAccount getAccount(String name) throws AccountConfigurationException;

    /**
     * Every account of the server, as a collection.
     */
    Collection<UserAccount> getAccounts() throws AccountConfigurationException;

    /**
     * Stores the account; a null password leaves the stored one unchanged.
     */
    void updateAccount(UserAccount account) throws AccountConfigurationException;

    /**
     * Sets only the named user's password, without the rest of the account that updateAccount
     * stores.
     */
    void changePassword(String username, String newPassword) throws AccountConfigurationException;
}
