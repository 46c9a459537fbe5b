// Stand-in for the platform's SidIdentityMetadata: the key of a security id's stored metadata.
package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import java.io.Serializable;

public class SidIdentityMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sidName;
    private boolean principal;

    public SidIdentityMetadata(String sidName, boolean principal) {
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
