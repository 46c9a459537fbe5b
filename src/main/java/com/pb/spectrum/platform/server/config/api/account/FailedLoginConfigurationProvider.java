package com.pb.spectrum.platform.server.config.api.account;

/**
 * Counts failed logins per user and disables an account after too many.
 */
public interface FailedLoginConfigurationProvider {

    /**
     * Sets the user's failed login count back to none.
     */
    void resetFailAttempts(String name);

    /**
     * Counts one more failed login for the user.
     */
    void updateFailAttempts(String name);
}
