// Stand-in for the platform's SidIdentity: a security id by name, for a person (principal) or a
// role or group.
package com.pb.spectrum.platform.server.common.security.config.acl;

import java.io.Serializable;

public class SidIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String sidName;
    private final boolean principal;

    public SidIdentity(String sidName, boolean principal) {
        this.sidName = sidName;
        this.principal = principal;
    }

    public String getSidName() {
        return sidName;
    }

    public boolean isPrincipal() {
        return principal;
    }
}
