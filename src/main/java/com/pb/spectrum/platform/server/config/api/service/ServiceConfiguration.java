package com.pb.spectrum.platform.server.config.api.service;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The configuration kept for a service, keyed by the service's name: the server it runs on and
 * its attributes, which are the default values of its options by option name.
 */
@NodeEntity(name = "ServiceConfiguration")
public class ServiceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String name;
    private String serverId;
    /**
     * Never null: the setter swaps null for an empty map, so callers may put into what
     * getAttributes returns without a check.
     */
    private Map<String, String> attributes = new HashMap<>();

    public ServiceConfiguration() {
    }

    public ServiceConfiguration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The id of the server the service runs on; null for this server. */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** The default option values by option name; an empty map when none are set. */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** Sets the default option values; null clears them. */
    public void setAttributes(Map<String, String> attributes) {
        // The given map is kept, not copied, so later changes by the caller show in this
        // configuration.
        this.attributes = attributes == null ? new HashMap<>() : attributes;
    }

    /** The default option values by option name, as a read-only view of the attributes. */
    public Map<String, Serializable> getOptionDefaults() {
        // A live view of the current map: later puts show through it, but a map swapped in by
        // setAttributes or overwriteAttributes does not.
        return Collections.unmodifiableMap(attributes);
    }

    /** Replaces the attributes with a copy of the other configuration's; the name and server stay. */
    public void overwriteAttributes(ServiceConfiguration other) {
        // A copy, so later changes to either configuration's attributes do not reach the other.
        this.attributes = new HashMap<>(other.attributes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceConfiguration other = (ServiceConfiguration) o;
        // Equal configurations always share a name, which keeps this consistent with the name-only
        // hash.
        return Objects.equals(name, other.name) && Objects.equals(serverId, other.serverId)
                && Objects.equals(attributes, other.attributes);
    }

    /** Hashes on the name alone, so a configuration keeps its place in a set when it changes. */
    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "ServiceConfiguration{name=" + name + ", serverId=" + serverId + ", attributes=" + attributes + '}';
    }
}
