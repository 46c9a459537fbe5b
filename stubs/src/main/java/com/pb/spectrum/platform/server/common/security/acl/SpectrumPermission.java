// Stand-in for the platform's SpectrumPermission: Spring Security ACL permissions READ 1, WRITE 2,
// CREATE 4, DELETE 8, ADMINISTRATION 16, and EXECUTE 32.
package com.pb.spectrum.platform.server.common.security.acl;

import java.util.Arrays;

import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.model.Permission;

public class SpectrumPermission extends BasePermission {

    private static final long serialVersionUID = 1L;

    public static final Permission EXECUTE = new SpectrumPermission(1 << 5, 'X');

    private static final Permission[] ALL = {READ, WRITE, CREATE, DELETE, ADMINISTRATION, EXECUTE};

    protected SpectrumPermission(int mask, char code) {
        super(mask, code);
    }

    /** @return the six permissions, lowest bit first */
    public static Permission[] values() {
        return ALL.clone();
    }

    /** @return the single permissions whose bits are set in the mask */
    public static Permission[] parseMask(int mask) {
        return Arrays.stream(ALL).filter(p -> (mask & p.getMask()) != 0).toArray(Permission[]::new);
    }
}
