// Stand-in for the platform's MutableUserAccountService: user accounts as platform_UserAccount
// vertices, by user name, with passwords kept encoded.
package com.pb.spectrum.platform.server.common.security.config.account;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.persistence.EntityManager;

import java.util.Collection;

import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;

public class MutableUserAccountService {

    private final PasswordEncoder passwordEncoder = PasswordEncoderFactories.createDelegatingPasswordEncoder();
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
        entityManager.registerEntity(UserAccount.class);
    }

    /** @return a copy of the stored account, or null */
    public UserAccount getAccount(String name) {
        return entityManager.find(UserAccount.class, name);
    }

    public Collection<UserAccount> listAccounts() {
        return entityManager.<UserAccount>createQuery(entityManager.createStatementBuilder().select(UserAccount.class).orderBy("name"))
                .execute().asList();
    }

    public void createAccount(UserAccount account) {
        UserAccount copy = copy(account);
        copy.setPassword(account.getPassword() == null ? null : passwordEncoder.encode(account.getPassword()));
        entityManager.persist(copy);
    }

    /** Stores the account; a null password keeps the stored one. */
    public void updateAccount(UserAccount account) {
        if (account.getPassword() != null) {
            createAccount(account);
            return;
        }
        UserAccount stored = getAccount(account.getName());
        UserAccount copy = copy(account);
        copy.setPassword(stored == null ? null : stored.getPassword());
        entityManager.persist(copy);
    }

    public void removeAccount(String name) {
        entityManager.remove(UserAccount.class, name);
    }

    public boolean passwordMatches(UserAccount account, String password) {
        return password != null && account.getPassword() != null && passwordEncoder.matches(password, account.getPassword());
    }

    /** Accounts are read from the store each time, so there is nothing to clear. */
    public void clearCachedValues() {
    }

    private static UserAccount copy(UserAccount account) {
        UserAccount copy = new UserAccount(account.getName(), account.getPassword());
        copy.setEmailAddress(account.getEmailAddress());
        copy.setEnabled(account.isEnabled());
        copy.setRoles(account.getRoles());
        return copy;
    }
}
