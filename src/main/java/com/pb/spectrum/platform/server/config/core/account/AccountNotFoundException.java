/*
 * An account configuration error with only a message; to tell it apart, catch it before the
 * broader account error type.
 */
package com.pb.spectrum.platform.server.config.core.account;

import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;

/**
 * No account has the name.
 */
public class AccountNotFoundException extends AccountConfigurationException {

    private static final long serialVersionUID = 1L;

    public AccountNotFoundException(String message) {
        super(message);
    }
}
