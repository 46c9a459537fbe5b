package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The stored node of a product's module, keyed by "product:module". Its product is reached through
 * an incoming "module" relationship and its resource instances through outgoing "resource" ones.
 * It holds the memory, VM arguments, Java properties and environment its resources run with
 * unless they override them.
 */
@NodeEntity(name = "ProductResourceModule")
public class ProductResourceModule implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String name;
    private String label;
    /**
     * Memory values stay 0 when never set, and nothing here checks that the minimum is at most the
     * maximum.
     */
    private int minimumMemory;
    private int maximumMemory;
    private String vmargs;
    /**
     * Both maps start empty, so a module built by either constructor returns an empty map, not
     * null, until a setter replaces it.
     */
    private Map<String, String> javaProperties = new HashMap<>();
    private Map<String, String> environmentVariables = new HashMap<>();

    /**
     * Incoming: the edge runs from the product to this module, the reverse of how the field reads.
     */
    @Relationship(type = "module", direction = Relationship.Direction.INCOMING)
    private ProductResourceProduct product;

    public ProductResourceModule() {
    }

    /** Leaves the id unset; it is set before the module is stored. */
    public ProductResourceModule(String name, String label, ProductResourceProduct product) {
        this.name = name;
        this.label = label;
        this.product = product;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ProductResourceProduct getProduct() {
        return product;
    }

    public void setProduct(ProductResourceProduct product) {
        this.product = product;
    }

    public int getMinimumMemory() {
        return minimumMemory;
    }

    public void setMinimumMemory(int minimumMemory) {
        this.minimumMemory = minimumMemory;
    }

    public int getMaximumMemory() {
        return maximumMemory;
    }

    public void setMaximumMemory(int maximumMemory) {
        this.maximumMemory = maximumMemory;
    }

    public String getVmargs() {
        return vmargs;
    }

    public void setVmargs(String vmargs) {
        this.vmargs = vmargs;
    }

    /** The Java system properties; an empty map when none are set. */
    public Map<String, String> getJavaProperties() {
        return javaProperties;
    }

    /** Sets the Java system properties; null clears them. */
    public void setJavaProperties(Map<String, String> javaProperties) {
        this.javaProperties = javaProperties == null ? new HashMap<>() : javaProperties;
    }

    /** The environment variables; an empty map when none are set. */
    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    /** Sets the environment variables; null clears them. */
    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables == null ? new HashMap<>() : environmentVariables;
    }

    /** Compares every field; the product is compared by its own equals. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance is never equal to a plain module.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductResourceModule other = (ProductResourceModule) o;
        return minimumMemory == other.minimumMemory && maximumMemory == other.maximumMemory
                && Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(label, other.label) && Objects.equals(vmargs, other.vmargs)
                && Objects.equals(javaProperties, other.javaProperties)
                && Objects.equals(environmentVariables, other.environmentVariables)
                && Objects.equals(product, other.product);
    }

    @Override
    public int hashCode() {
        // Only the id is hashed. Equal modules always have equal ids, so this agrees with equals,
        // but all modules whose id is still null share one hash. Set the id before putting a
        // module in a hash set or map, and don't change it while it is there.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // The memory values, VM arguments and both maps are left out; the product prints with its
        // own name and label.
        return "ProductResourceModule{id=" + id + ", name=" + name + ", label=" + label + ", product=" + product + '}';
    }
}
