// Stand-in for the platform's SidIdentityMetadata: the key of a security id's stored metadata.
package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.server.common.security.config.acl.SidIdentity;

public class SidIdentityMetadata extends SidIdentity {

    private static final long serialVersionUID = 1L;

    public SidIdentityMetadata(String sidName, boolean principal) {
        super(sidName, principal);
    }
}
