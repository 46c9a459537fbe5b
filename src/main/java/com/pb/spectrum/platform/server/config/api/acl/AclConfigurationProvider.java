package com.pb.spectrum.platform.server.config.api.acl;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.ProductSecurityRole;

import java.io.Serializable;
import java.util.Collection;

/**
 * Access control entries of secured entities, their types and roles, and permission checks.
 */
public interface AclConfigurationProvider {

    /**
     * One permission check: an entity id of a type and a permission bit mask.
     */
    class Check implements Serializable {

        /**
         * Fixed so serialized checks stay readable while the fields are unchanged.
         */
        private static final long serialVersionUID = 1L;

        private final String id;
        private final String type;
        /**
         * A bit mask of permissions, in the same form hasPermission takes.
         */
        private final int permission;

        public Check(String id, String type, int permission) {
            this.id = id;
            this.type = type;
            this.permission = permission;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getPermission() {
            return permission;
        }
    }

    void createAce(String type, String id);

    void createAce(String type, String id, String parentId, boolean canHaveChildren);

    /**
     * Moves the entry of that type and id under another parent.
     */
    void updateParent(String type, String id, String newParentId);

    /**
     * Gives the entry a new id and keeps its type.
     */
    void renameAce(String type, String id, String newId);

    void copyAce(String type, String id, String newId, String newParentId);

    void deleteAce(String type, String id);

    void deleteAces(Select select);

    void addRole(ProductSecurityRole role);

    Collection<String> listRoles();

    boolean isRoleReadOnly(String role);

    /**
     * Registers an entity type with the permission bits its entries may hold.
     */
    void registerType(String type, int availableBitmaskPermissions, boolean readOnly);

    void unregisterType(String type);

    /**
     * @param type an entity type; a '*' in it matches any registered type
     * @param permission a bit mask, of which any one permission is enough
     */
    boolean hasPermission(String id, String type, int permission);
}
