package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A resource connection type together with the permissions the current user holds on it, by
 * permission name.
 */
public class ResourceConnectionSecurableType implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResourceConnectionType resourceConnectionType;
    /**
     * Never null, because setPermissions turns null into an empty set.
     */
    private Set<String> permissions = new HashSet<>();

    public ResourceConnectionSecurableType() {
    }

    public ResourceConnectionSecurableType(ResourceConnectionType resourceConnectionType) {
        this.resourceConnectionType = resourceConnectionType;
    }

    public ResourceConnectionType getResourceConnectionType() {
        return resourceConnectionType;
    }

    public void setResourceConnectionType(ResourceConnectionType resourceConnectionType) {
        this.resourceConnectionType = resourceConnectionType;
    }

    /** The names of the permissions held; an empty set when none are. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** Sets the permission names; null clears them. */
    public void setPermissions(Set<String> permissions) {
        // A non-null set is kept itself, not copied, so later changes by the caller show up here.
        this.permissions = permissions == null ? new HashSet<>() : permissions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ResourceConnectionSecurableType other = (ResourceConnectionSecurableType) o;
        // Equal only when the type and the whole permission set match, so the same type with other
        // permissions is a different value.
        return Objects.equals(resourceConnectionType, other.resourceConnectionType)
                && Objects.equals(permissions, other.permissions);
    }

    @Override
    public int hashCode() {
        // Only the type is hashed. Permissions take part in equals alone, which keeps the two
        // consistent.
        return Objects.hashCode(resourceConnectionType);
    }
}
