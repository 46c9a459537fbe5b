// Stand-in for the platform's api.security.ControlledEntity: a secured entity as products see it.
package com.pb.spectrum.api.security;

import java.io.Serializable;

public class ControlledEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String id;
    private final boolean childEntitiesAllowed;

    public ControlledEntity(String type, String id, boolean childEntitiesAllowed) {
        this.type = type;
        this.id = id;
        this.childEntitiesAllowed = childEntitiesAllowed;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public boolean isChildEntitiesAllowed() {
        return childEntitiesAllowed;
    }
}
