/*
 * An account configuration error carrying only a message, so a handler for the broader account
 * error type also catches this one.
 */
package com.pb.spectrum.platform.server.config.core.account;

import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;

/**
 * An account with the name already exists.
 */
public class AccountAlreadyExistsException extends AccountConfigurationException {

    private static final long serialVersionUID = 1L;

    public AccountAlreadyExistsException(String message) {
        super(message);
    }
}
