/*
 * Integration tests that drive the account configuration manager through the test server's beans
 * and its JMX interface. They cover adding, reading, updating and removing accounts, password
 * policy enforcement, and lockout after failed logins with audit logging. Each test creates its
 * own account name and puts any shared server setting it changes (password policy, lockout
 * threshold, audit appender) back in a finally block, because those settings outlive the test.
 */
package com.pb.spectrum.platform.server.config.core.account;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.AccountPasswordPolicy;
import com.g1.dcg.server.security.AuthenticationException;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.core.account.impl.FailedLoginConfigurationManager;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;

public class AccountConfigurationManagerImplTest {

    /**
     * Logins made inside a test can leave an authentication in the thread's Spring security
     * context, so it is cleared after every test to keep it from reaching the next one.
     */
    @After
    public void logOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void addGetListUpdateRemove() throws Exception {
        AccountConfigurationManager accounts = bean(AccountConfigurationManager.class);
        UserAccount frank = new UserAccount("frank", "frankpass");
        frank.setEmailAddress("frank@example.com");
        frank.setRoles(Set.of("analyst"));
        accounts.addAccount(frank);
        // A second add with the same name fails even when the password differs.
        assertThrows(AccountAlreadyExistsException.class, () -> accounts.addAccount(new UserAccount("frank", "other")));

        UserAccount read = accounts.getAccount("frank");
        // Accounts read back carry a null password, so passing this copy to updateAccount below
        // checks that a missing password keeps the stored one.
        assertNull(read.getPassword());
        assertEquals(Set.of("analyst"), read.getRoles());
        assertTrue(accounts.getAccounts().stream().anyMatch(a -> a.getName().equals("frank")));

        read.setEmailAddress("frank@example.org");
        accounts.updateAccount(read);
        assertEquals("frank@example.org", accounts.getAccount("frank").getEmailAddress());
        // The password was left as it was.
        SecurityHelper.getInstance().login("frank", "frankpass", false);
        // Drops whatever the login placed in the security context, so the remaining calls do not
        // run as frank.
        SecurityContextHolder.clearContext();

        accounts.removeAccount("frank");
        assertThrows(AccountNotFoundException.class, () -> accounts.getAccount("frank"));
        // A name of only whitespace is rejected with the general configuration exception rather
        // than the not-found one.
        assertThrows(AccountConfigurationException.class, () -> accounts.removeAccount(" "));
    }

    @Test
    public void passwordPolicy() throws Exception {
        AccountConfigurationManager accounts = bean(AccountConfigurationManager.class);
        accounts.addAccount(new UserAccount("paula", "p"));
        // The JMX invoke needs the parameter type names in the same order as the operation's
        // parameters, matching the boxed true and 10 passed with it.
        String[] signature = {"boolean", "int"};
        jmx().invoke(manager("AccountConfigurationManager"), "updatePasswordPolicy", new Object[] {true, 10}, signature);
        AccountPasswordPolicy policy = (AccountPasswordPolicy) jmx().getAttribute(manager("AccountConfigurationManager"), "PasswordPolicy");
        assertEquals(10, policy.getMinLength());
        try {
            // "short" has 5 characters, below the minimum of 10.
            assertThrows(AccountPasswordPolicyViolationException.class, () -> accounts.changePassword("paula", "short"));
            // "longenough" has exactly 10 characters, so a password at the minimum length is
            // accepted.
            accounts.changePassword("paula", "longenough");

            policy.setEnableComplex(true);
            accounts.updatePasswordPolicy(policy);
            // "alllowercase1" has 13 characters and passes the length check, but it has no
            // uppercase letter and fails once complex passwords are on.
            assertThrows(AccountPasswordPolicyViolationException.class, () -> accounts.changePassword("paula", "alllowercase1"));
            accounts.changePassword("paula", "Mixed1Case99");
            SecurityHelper.getInstance().login("paula", "Mixed1Case99", false);
        } finally {
            // Switches complexity and advanced control off again, so later tests are not held to
            // these rules.
            policy.setEnableComplex(false);
            policy.setEnableAdvanceControl(false);
            accounts.updatePasswordPolicy(policy);
        }
    }

    @Test
    public void failedLoginsLockTheAccount() throws Exception {
        AccountConfigurationManager accounts = bean(AccountConfigurationManager.class);
        SecurityHelper securityHelper = bean(SecurityHelper.class);
        accounts.addAccount(new UserAccount("gina", "ginapass"));
        // Five wrong passwords in a row, the same threshold that the finally block below sets
        // again, are enough to disable the account.
        for (int i = 0; i < 5; i++) {
            assertThrows(AuthenticationException.class, () -> securityHelper.login("gina", "wrong", false));
        }
        assertFalse(accounts.getAccount("gina").isEnabled());
        // Once the account is disabled, even the correct password is refused.
        assertThrows(AuthenticationException.class, () -> securityHelper.login("gina", "ginapass", false));

        // An in-memory appender on the "audit" logger collects its events so the test can inspect
        // the messages.
        ListAppender<ILoggingEvent> audit = new ListAppender<>();
        audit.start();
        ((Logger) LoggerFactory.getLogger("audit")).addAppender(audit);
        FailedLoginConfigurationManager failedLogins = bean(FailedLoginConfigurationManager.class);
        failedLogins.setEnableSuccessfulLoginAudit(true);
        failedLogins.setMaxFailedAttempts(0);
        try {
            accounts.addAccount(new UserAccount("hank", "hankpass"));
            // 0 switches the lockout off; good logins are audited all the same.
            assertThrows(AuthenticationException.class, () -> securityHelper.login("hank", "wrong", false));
            assertTrue(accounts.getAccount("hank").isEnabled());
            securityHelper.login("hank", "hankpass", false);
            // A successful-login audit entry names the user in square brackets and ends with
            // "Successful login".
            assertTrue(audit.list.stream().anyMatch(e -> e.getFormattedMessage().contains("[hank]")
                    && e.getFormattedMessage().endsWith("Successful login")));
        } finally {
            failedLogins.setEnableSuccessfulLoginAudit(false);
            failedLogins.setMaxFailedAttempts(5);
            ((Logger) LoggerFactory.getLogger("audit")).detachAppender(audit);
        }
    }
}
