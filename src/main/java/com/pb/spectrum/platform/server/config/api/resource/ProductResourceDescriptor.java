/*
 * An immutable-by-convention pair of a resource name and a server id. Equality and hashing cover
 * both values, so one name on two servers gives two distinct descriptors, for example in a set.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names a resource of a product module and the server it is configured on.
 */
public class ProductResourceDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String remoteServerId;

    public ProductResourceDescriptor() {
    }

    public ProductResourceDescriptor(String name, String remoteServerId) {
        this.name = name;
        this.remoteServerId = remoteServerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The id of the server the resource is on; "1" for this server. */
    public String getRemoteServerId() {
        return remoteServerId;
    }

    public void setRemoteServerId(String remoteServerId) {
        this.remoteServerId = remoteServerId;
    }

    /**
     * This requires the exact same class, and both fields are compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductResourceDescriptor other = (ProductResourceDescriptor) o;
        return Objects.equals(name, other.name) && Objects.equals(remoteServerId, other.remoteServerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, remoteServerId);
    }

    /**
     * For example, name "geo" on server "1" prints "geo@1", and a null field prints as "null".
     */
    @Override
    public String toString() {
        return name + "@" + remoteServerId;
    }
}
