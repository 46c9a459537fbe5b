// Part of the stand-in for the platform's ACL service: the stored access control entry of one
// secured entity, with its parent of the same type, as a platform_AclEntry vertex.
package com.pb.spectrum.platform.server.common.security.config.acl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

@NodeEntity(name = "AclEntry")
public class AclEntry {

    @Id(autoGenerate = true)
    String key;
    String type;
    String identifier;
    String parentIdentifier;
    boolean canHaveChildren;
    String owner;
}
