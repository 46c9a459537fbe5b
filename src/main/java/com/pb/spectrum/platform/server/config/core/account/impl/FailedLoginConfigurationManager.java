/*
 * Counts consecutive failed logins per user name in a shared entity cache and disables the account
 * once the count reaches the configured limit. After the setters supply its collaborators,
 * initialize registers it with the login monitor, which then calls loginSucceeded or loginFailed.
 * A failure always writes a warning audit entry and then increments the cached count between
 * lockAndGet and putAndUnlock. A success optionally writes an audit entry and removes the cached
 * record. A limit of zero or less turns off counting and disabling, but not the failure audit.
 */
package com.pb.spectrum.platform.server.config.core.account.impl;

import com.g1.dcg.server.security.LoginListener;
import com.g1.dcg.server.security.LoginMonitor;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.audit.log.LogEvent;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.common.security.config.account.MutableUserAccountService;
import com.pb.spectrum.platform.server.config.api.account.FailedLoginConfigurationProvider;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class listens for login success/failures and locks accounts if there are too many
 * sequential failures
 * 
 */
public class FailedLoginConfigurationManager implements LoginListener, FailedLoginConfigurationProvider {

	private static final Logger logger = LoggerFactory.getLogger(FailedLoginConfigurationManager.class);

	// audit constants
	private static final String OBJECT_TYPE = "Account";
	/**
	 * Threshold for disabling; with the default 5, the fifth consecutive failure disables the
	 * account, and zero or less switches counting off through isEnabled.
	 */
	private int maxFailedAttempts = 5;
	/**
	 * Keyed by user name; keeps the running failure count between login attempts.
	 */
	private EntityCache<String, UserAttempts> failedAttemptCache;
	private MutableUserAccountService userAccountService;
	private AuditLogger auditLogger;
	private boolean enableSuccessfulLoginAudit;
	private LoginMonitor loginMonitor;

	public void setMaxFailedAttempts(int value) {
		maxFailedAttempts = value;
	}

	public void setFailedAttemptCache(EntityCache<String, UserAttempts> cache) {
		failedAttemptCache = cache;
	}

	public void setUserAccountService(MutableUserAccountService userAccountService) {
		this.userAccountService = userAccountService;
	}

	public void setAuditLogger(AuditLogger auditLogger) {
		this.auditLogger = auditLogger;
	}

	/**
	 * @param enableSuccessfulLoginAudit If true audit successful logins
	 */
	public void setEnableSuccessfulLoginAudit(boolean enableSuccessfulLoginAudit) {
		this.enableSuccessfulLoginAudit = enableSuccessfulLoginAudit;
	}

	public void setLoginMonitor(LoginMonitor loginMonitor) {
		this.loginMonitor = loginMonitor;
	}

	public void initialize() {
		// Needs setLoginMonitor to have run first; until this registration no login events reach
		// this listener.
		loginMonitor.registerListener(this);
	}

	public void resetFailAttempts(String name) {
		// The success audit comes before the isEnabled check, so it is written even when counting
		// is off.
		if (enableSuccessfulLoginAudit) {
			LogEvent logEvent = new LogEvent(name, OBJECT_TYPE, "Authentication");
			logEvent.tag("Security");
			logEvent.tag("Login");
			auditLogger.log("Platform", AuditLogger.Level.INFO, logEvent, "Successful login");
		}

		if (!isEnabled()) {
			return;
		}

		// Dropping the record restarts the count, so only failures with no success in between add
		// up.
		UserAttempts currentAttempts = failedAttemptCache.remove(name);

		if (currentAttempts != null) {
			logger.debug("Removed existing failed attempts record for {}", name);
		}
	}

	@Transactional
	public void updateFailAttempts(String name) {
		LogEvent logEvent = new LogEvent(name, OBJECT_TYPE, "Authentication");
		logEvent.tag("Security");
		logEvent.tag("Login");
		// Written before the isEnabled check, so failed logins are audited even when disabling is
		// switched off.
		auditLogger.log("Platform", AuditLogger.Level.WARN, logEvent, "Unsuccessful login attempt");

		if (!isEnabled()) {
			return;
		}

		int failures = incrementFailures(name);

		// Uses >=, so failures past the threshold call disableAccount again, which skips accounts
		// that are already disabled.
		if (failures >= maxFailedAttempts) {
			disableAccount(name);
		}
	}

	private int incrementFailures(String name) {
		// Paired with putAndUnlock below; a null result means no earlier failures are cached, so a
		// new record starting at zero is created.
		UserAttempts attempts = failedAttemptCache.lockAndGet(name);

		if (attempts == null) {
			attempts = new UserAttempts(name);
		}

		int failures = attempts.incrementAttempts();

		logger.debug("Failed login for {}: {} of {}", name, failures, maxFailedAttempts);

		failedAttemptCache.putAndUnlock(attempts);

		return failures;
	}

	private void disableAccount(String name) {
		UserAccount account = userAccountService.getAccount(name);

		// A name with no account still gets a cached count but nothing is disabled.
		if (account != null && account.isEnabled()) {
			LogEvent logEvent = new LogEvent(name, OBJECT_TYPE, "Authentication");
			logEvent.tag("Security");
			auditLogger.log("Platform", AuditLogger.Level.WARN, logEvent, "Disabling account for user " + name);
			logger.warn("Disabling account for user {} after {} failed login attempts", name, maxFailedAttempts);
			// The password is cleared as well as the enabled flag, and both are saved through
			// updateAccount.
			account.setPassword(null);
			account.setEnabled(false);
			userAccountService.updateAccount(account);
		}
	}

	private boolean isEnabled() {
		return maxFailedAttempts > 0;
	}

	@NodeEntity(name = "UserLoginAttempts")
	public static class UserAttempts implements Serializable {

		@Id
		private String username;
		@Property
		private int attempts = 0;
		@Property
		private Date lastModified;

		public UserAttempts() {
			// default constructor for entity
		}

		public UserAttempts(String name) {
			setUsername(name);
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public int getAttempts() {
			return attempts;
		}

		/**
		 * Also stamps lastModified with the current time and returns the new count, so a record at
		 * 4 returns 5.
		 */
		public int incrementAttempts() {
			this.attempts++;
			lastModified = new Date();
			return attempts;
		}

		public Date getLastModified() {
			return lastModified;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("UserAttempts [username=");
			builder.append(username);
			builder.append(", attempts=");
			builder.append(attempts);
			builder.append(", lastModified=");
			builder.append(lastModified);
			builder.append("]");
			return builder.toString();
		}
	}

	@Override
	public void loginSucceeded(String name) {
		// Success callback from the login monitor.
		this.resetFailAttempts(name);
	}

	@Override
	public void loginFailed(String name) {
		// Failure callback from the login monitor.
		this.updateFailAttempts(name);
	}
}
