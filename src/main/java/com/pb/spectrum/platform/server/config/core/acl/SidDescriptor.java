package com.pb.spectrum.platform.server.config.core.acl;

import com.pb.spectrum.platform.server.common.security.config.acl.SidIdentity;

import java.io.Serializable;

/**
 * A security id (a person, or a role or group) and whether it may be changed.
 */
public class SidDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SidIdentity id;
    private final boolean readOnly;

    /**
     * Both fields are final, so a descriptor never changes once built; whether the sid may be
     * changed is fixed here.
     */
    public SidDescriptor(SidIdentity id, boolean readOnly) {
        this.id = id;
        this.readOnly = readOnly;
    }

    public SidIdentity getId() {
        return id;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
