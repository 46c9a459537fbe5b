/*
 * Signals that an account was rejected because its password breaks the stored password policy.
 * Each constructor passes its message and cause straight to AccountConfigurationException, so any
 * handler for that type also catches this one.
 */
package com.pb.spectrum.platform.server.config.core.account;

import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;

public class AccountPasswordPolicyViolationException extends AccountConfigurationException {

    public AccountPasswordPolicyViolationException(String message) {
        super(message);
    }

    public AccountPasswordPolicyViolationException(Throwable cause) {
        super(cause);
    }

    public AccountPasswordPolicyViolationException(String message, Throwable cause) {
        super(message, cause);
    }

}
