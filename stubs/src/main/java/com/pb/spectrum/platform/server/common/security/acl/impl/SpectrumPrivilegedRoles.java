// Stand-in for the platform's SpectrumPrivilegedRoles: the roles and users that hold every
// permission.
package com.pb.spectrum.platform.server.common.security.acl.impl;

import java.util.Set;

public class SpectrumPrivilegedRoles {

    private Set<String> roles = Set.of();
    private Set<String> users = Set.of();

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }

    public void setUsers(Set<String> users) {
        this.users = users;
    }

    public boolean isPrivileged(String name, boolean principal) {
        return principal ? users.contains(name) : roles.contains(name);
    }
}
