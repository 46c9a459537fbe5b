// Stand-in for the platform's AceOverride: permissions granted and denied to one security id on
// one secured entity, over the defaults of its type; stored as a platform_AceOverride vertex.
package com.pb.spectrum.platform.server.common.security.config.acl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

@NodeEntity(name = "AceOverride")
public class AceOverride {

    @Id(autoGenerate = true)
    private String key;
    private String sidName;
    private boolean principal;
    private String id;
    private String typeName;
    private int grantPermission;
    private int denyPermission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getGrantPermission() {
        return grantPermission;
    }

    public void setGrantPermission(int grantPermission) {
        this.grantPermission = grantPermission;
    }

    public int getDenyPermission() {
        return denyPermission;
    }

    public void setDenyPermission(int denyPermission) {
        this.denyPermission = denyPermission;
    }

    /** A stored copy of this override for the sid, under the entity id. */
    AceOverride copyFor(SidIdentity sid, String entityId) {
        AceOverride copy = new AceOverride();
        copy.sidName = sid.getSidName();
        copy.principal = sid.isPrincipal();
        copy.id = entityId;
        copy.typeName = typeName;
        copy.grantPermission = grantPermission;
        copy.denyPermission = denyPermission;
        return copy;
    }

    String getKey() {
        return key;
    }

    SidIdentity getSid() {
        return new SidIdentity(sidName, principal);
    }
}
