// Stand-in for the platform's AccountInfo: a user's name and e-mail address as products see them.
package com.pb.spectrum.api.security;

import java.io.Serializable;

public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String emailAddress;

    public AccountInfo(String name, String emailAddress) {
        this.name = name;
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
