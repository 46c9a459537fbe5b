// Stand-in for the platform's Ace: the permissions granted and denied on one secured entity.
package com.pb.spectrum.api.security;

import java.io.Serializable;

public class Ace implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String typeName;
    private int grantMask;
    private int denyMask;
    private boolean childEntitiesAllowed;

    public Ace() {
    }

    public Ace(String typeName, String id, int grantMask, int denyMask) {
        this.typeName = typeName;
        this.id = id;
        this.grantMask = grantMask;
        this.denyMask = denyMask;
    }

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

    public int getGrantMask() {
        return grantMask;
    }

    public void setGrantMask(int grantMask) {
        this.grantMask = grantMask;
    }

    public int getDenyMask() {
        return denyMask;
    }

    public void setDenyMask(int denyMask) {
        this.denyMask = denyMask;
    }

    public boolean isChildEntitiesAllowed() {
        return childEntitiesAllowed;
    }

    public void setChildEntitiesAllowed(boolean childEntitiesAllowed) {
        this.childEntitiesAllowed = childEntitiesAllowed;
    }
}
