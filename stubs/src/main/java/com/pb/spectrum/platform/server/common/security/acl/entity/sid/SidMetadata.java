// Stand-in for the platform's SidMetadata: a security id with its default permission masks by
// entity type, stored as a platform_SidMetadata vertex.
package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.util.HashMap;
import java.util.Map;

@NodeEntity(name = "SidMetadata")
public class SidMetadata {

    @Id
    private SidIdentityMetadata id;
    private boolean readOnly;
    private Map<String, Integer> defaults = new HashMap<>();

    public SidMetadata(SidIdentityMetadata id, boolean readOnly, Map<String, Integer> defaults) {
        this.id = id;
        this.readOnly = readOnly;
        this.defaults = new HashMap<>(defaults);
    }

    public SidIdentityMetadata getId() {
        return id;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Map<String, Integer> getDefaults() {
        return defaults;
    }
}
