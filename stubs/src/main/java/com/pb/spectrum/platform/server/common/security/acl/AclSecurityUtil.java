// Stand-in for the platform's AclSecurityUtil: converts between security ids and authentications.
package com.pb.spectrum.platform.server.common.security.acl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public final class AclSecurityUtil {

    private AclSecurityUtil() {
    }

    /**
     * @return an authentication of the user with the roles, or, for a role, one that holds the role
     */
    public static Authentication createAuthentication(String sid, boolean principal, Collection<String> roles) {
        List<GrantedAuthority> authorities = new ArrayList<>();
        if (!principal) {
            authorities.add(new SimpleGrantedAuthority(sid));
        }
        roles.forEach(role -> authorities.add(new SimpleGrantedAuthority(role)));
        return new UsernamePasswordAuthenticationToken(sid, null, authorities);
    }

    public static String getSidName(Sid sid) {
        return sid instanceof PrincipalSid ? ((PrincipalSid) sid).getPrincipal()
                : ((GrantedAuthoritySid) sid).getGrantedAuthority();
    }

    public static boolean isPrincipal(Sid sid) {
        return sid instanceof PrincipalSid;
    }
}
