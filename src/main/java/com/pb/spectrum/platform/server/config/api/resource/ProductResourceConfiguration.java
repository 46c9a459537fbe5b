package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A configured resource of a product module: how many may be active at once, its properties and,
 * when it overrides its module's settings, the memory, VM arguments, Java properties and
 * environment of the process it runs in.
 */
public class ProductResourceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is the whole hash, so changing it with setId while the object sits in a hash set or
     * map key makes it unfindable there.
     */
    private ProductResourceIdentifier id;
    /**
     * 1 until set, also after the no-argument constructor; the full constructor takes whatever it
     * is given, 0 or negative included.
     */
    private int maxActive = 1;
    private Map<String, String> properties = new HashMap<>();
    private boolean override;
    /**
     * The memory, VM arguments, Java properties and environment are kept and compared by equals
     * even while override is false.
     */
    private int minimumMemory;
    private int maximumMemory;
    private String vmargs;
    private Map<String, String> javaProperties = new HashMap<>();
    private Map<String, String> environmentVariables = new HashMap<>();

    public ProductResourceConfiguration() {
    }

    /** Null maps are taken as empty ones. */
    public ProductResourceConfiguration(ProductResourceIdentifier id, int maxActive, Map<String, String> properties,
            boolean override, int minimumMemory, int maximumMemory, String vmargs, Map<String, String> javaProperties,
            Map<String, String> environmentVariables) {
        this.id = id;
        this.maxActive = maxActive;
        // Goes through the setters, so null maps become empty ones here as they do on set.
        setProperties(properties);
        this.override = override;
        this.minimumMemory = minimumMemory;
        this.maximumMemory = maximumMemory;
        this.vmargs = vmargs;
        setJavaProperties(javaProperties);
        setEnvironmentVariables(environmentVariables);
    }

    public ProductResourceIdentifier getId() {
        return id;
    }

    public void setId(ProductResourceIdentifier id) {
        this.id = id;
    }

    /** How many of the resource may be active at once; 1 until set. */
    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    /** The properties; an empty map when none are set. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /** Sets the properties; null clears them. */
    public void setProperties(Map<String, String> properties) {
        // Keeps the caller's map itself, not a copy, so later changes to it show up here; the Java
        // property and environment setters do the same.
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    /** Whether the memory, VM arguments, Java properties and environment here replace the module's. */
    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductResourceConfiguration other = (ProductResourceConfiguration) o;
        return maxActive == other.maxActive && override == other.override && minimumMemory == other.minimumMemory
                && maximumMemory == other.maximumMemory && Objects.equals(id, other.id)
                && Objects.equals(properties, other.properties) && Objects.equals(vmargs, other.vmargs)
                && Objects.equals(javaProperties, other.javaProperties)
                && Objects.equals(environmentVariables, other.environmentVariables);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, a subset of what equals compares, so equal configurations still hash
        // alike; ones that differ only in settings share a bucket.
        return Objects.hashCode(id);
    }

    /** Leaves out the property values, which may hold secrets. */
    @Override
    public String toString() {
        // Leaves out the VM arguments, Java properties and environment as well, and shows the
        // property keys only.
        return "ProductResourceConfiguration{id=" + id + ", maxActive=" + maxActive + ", override=" + override
                + ", properties=" + properties.keySet() + '}';
    }
}
