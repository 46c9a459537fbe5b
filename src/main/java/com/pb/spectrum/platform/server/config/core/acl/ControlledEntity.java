package com.pb.spectrum.platform.server.config.core.acl;

/**
 * A secured entity of a type, and whether it may have child entities, as the ACL manager lists it.
 */
public class ControlledEntity extends com.pb.spectrum.api.security.ControlledEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor passes the arguments on unchanged; this subclass only gives the type a name
     * in this package.
     */
    public ControlledEntity(String type, String id, boolean childEntitiesAllowed) {
        super(type, id, childEntitiesAllowed);
    }
}
