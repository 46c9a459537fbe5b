// Stand-in for the platform's AclSecurityHelper: answers permission checks from the stored ACL data.
// A user's sids are the user and the user's roles. A privileged sid holds every permission. For each
// permission bit, the overrides on the entity, or else on its nearest parent whose overrides grant or
// deny that bit, decide (a denied bit wins); without any, the sids' defaults for the type decide.
// Nobody logged in counts as "system".
package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.impl.SpectrumPrivilegedRoles;
import com.pb.spectrum.platform.server.common.security.config.acl.AceOverride;
import com.pb.spectrum.platform.server.common.security.config.acl.SidIdentity;
import com.pb.spectrum.platform.server.common.security.config.acl.SpectrumMutableAclService;
import com.pb.spectrum.platform.server.common.security.config.sid.MutableSidMetadataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class AclSecurityHelper {

    private static final int ALL_PERMISSIONS = 63;

    private SpectrumMutableAclService aclService;
    private MutableSidMetadataService sidService;
    private SpectrumPrivilegedRoles privilegedRoles;

    public void setAclService(SpectrumMutableAclService aclService) {
        this.aclService = aclService;
    }

    public void setSidService(MutableSidMetadataService sidService) {
        this.sidService = sidService;
    }

    public void setPrivilegedRoles(SpectrumPrivilegedRoles privilegedRoles) {
        this.privilegedRoles = privilegedRoles;
    }

    public Collection<Sid> getCurrentUserSids() {
        return sidsOf(SecurityContextHolder.getContext().getAuthentication());
    }

    public boolean hasPermission(String id, String type, Permission permission) {
        return grantedMask(getCurrentUserSids(), type, id, permission.getMask()) != 0;
    }

    public boolean hasPermission(String id, String type, ProductSecurityPermission permission) {
        return grantedMask(getCurrentUserSids(), type, id, permission.getMask()) != 0;
    }

    /** @return the mask of the permissions the authentication holds on the entity */
    public int getPermissions(Authentication authentication, String type, String id) {
        return grantedMask(sidsOf(authentication), type, id, ALL_PERMISSIONS);
    }

    public int getPermissions(String type, String id) {
        return getPermissions(SecurityContextHolder.getContext().getAuthentication(), type, id);
    }

    /** Removes the items on which the current user lacks the permission. */
    public void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission,
            IdRetrievalStrategy idRetriever) {
        items.removeIf(item -> !hasPermission(idRetriever.getId(item), type, permission));
    }

    /** Removes the items on which the current user holds none of the permissions. */
    public void filterCollection(Collection<?> items, String type, List<ProductSecurityPermission> permissions,
            IdRetrievalStrategy idRetriever) {
        items.removeIf(item -> permissions.stream().noneMatch(p -> hasPermission(idRetriever.getId(item), type, p)));
    }

    public boolean hasAnyRole(String... roles) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return false;
        }
        List<String> wanted = Arrays.asList(roles);
        return authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).anyMatch(wanted::contains);
    }

    private static Collection<Sid> sidsOf(Authentication authentication) {
        List<Sid> sids = new ArrayList<>();
        if (authentication == null) {
            sids.add(new PrincipalSid("system"));
            return sids;
        }
        sids.add(new PrincipalSid(authentication.getName()));
        authentication.getAuthorities().forEach(authority -> sids.add(new GrantedAuthoritySid(authority.getAuthority())));
        return sids;
    }

    /** @return the bits of the mask that the sids hold on the entity */
    private int grantedMask(Collection<Sid> sids, String type, String id, int mask) {
        List<AceOverride> overrides = new ArrayList<>();
        for (Sid sid : sids) {
            String name = AclSecurityUtil.getSidName(sid);
            boolean principal = AclSecurityUtil.isPrincipal(sid);
            if (privilegedRoles.isPrivileged(name, principal)) {
                return mask;
            }
            overrides.addAll(aclService.getOverrides(new SidIdentity(name, principal)));
        }
        int granted = 0;
        int decided = 0;
        Set<String> visited = new HashSet<>();
        for (String current = id; current != null && visited.add(current); current = aclService.getParentId(type, current)) {
            int levelGrant = 0;
            int levelDeny = 0;
            for (AceOverride override : overrides) {
                if (type.equals(override.getTypeName()) && current.equals(override.getId())) {
                    levelGrant |= override.getGrantPermission();
                    levelDeny |= override.getDenyPermission();
                }
            }
            int undecided = mask & ~decided;
            granted |= levelGrant & ~levelDeny & undecided;
            decided |= (levelGrant | levelDeny) & undecided;
        }
        for (Sid sid : sids) {
            SidMetadata metadata = sidService.getSidMetadata(
                    new SidIdentityMetadata(AclSecurityUtil.getSidName(sid), AclSecurityUtil.isPrincipal(sid)));
            Integer defaults = metadata == null ? null : metadata.getDefaults().get(type);
            granted |= defaults == null ? 0 : defaults & mask & ~decided;
        }
        return granted;
    }
}
