// Stand-in for the platform's Securable: an object that is told the permissions the current user
// has on it.
package com.pb.spectrum.api.security;

import java.util.Set;

public interface Securable {

    String getType();

    Object getIdentifier();

    void setPermissions(Set<String> permissions);
}
