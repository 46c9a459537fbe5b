// Stand-in for the platform's ProductAclManager: the permissions of users and roles on a product's
// secured entities.
package com.pb.spectrum.api.security;

import java.util.Collection;

public interface ProductAclManager {

    int getPermissions(String entityType, String entityId) throws ProductSecurityException;

    void setPermissions(Securable securable) throws ProductSecurityException;

    int getPermissions(String sid, boolean principal, String entityType, String entityId)
            throws ProductSecurityException;

    void setPermissions(String sid, boolean principal, String entityType, String entityId, int permissionMask)
            throws ProductSecurityException;

    void setPermissions(String sid, boolean principal, Collection<Ace> permissions) throws ProductSecurityException;

    Collection<Ace> getPermissionOverrides(String sid, boolean principal) throws ProductSecurityException;

    Collection<Ace> getPermissionOverrides(String sid, boolean principal, String entityType)
            throws ProductSecurityException;

    Collection<ControlledEntity> getEntities(String entityType) throws ProductSecurityException;
}
