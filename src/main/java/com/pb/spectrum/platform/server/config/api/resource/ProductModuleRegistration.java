package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A module of a product that manages resources, with the labels of both and the memory, VM
 * arguments, Java properties and environment its resources run with unless they override them.
 */
public class ProductModuleRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productName;
    private String productLabel;
    private String name;
    private String label;
    /**
     * Nothing checks that the minimum stays at or below the maximum, or that either is above 0;
     * both are kept as given.
     */
    private int minimumMemory;
    private int maximumMemory;
    private String vmargs;
    private Map<String, String> javaProperties = new HashMap<>();
    private Map<String, String> environmentVariables = new HashMap<>();

    /**
     * Leaves both memory values at 0, every string null and both maps empty.
     */
    public ProductModuleRegistration() {
    }

    /** Null maps are taken as empty ones. */
    public ProductModuleRegistration(String productName, String productLabel, String name, String label,
            int minimumMemory, int maximumMemory, String vmargs, Map<String, String> javaProperties,
            Map<String, String> environmentVariables) {
        this.productName = productName;
        this.productLabel = productLabel;
        this.name = name;
        this.label = label;
        this.minimumMemory = minimumMemory;
        this.maximumMemory = maximumMemory;
        this.vmargs = vmargs;
        // Goes through the setters, so null maps become empty ones here as they do on set.
        setJavaProperties(javaProperties);
        setEnvironmentVariables(environmentVariables);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    /** The name of the module. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The label of the module, which resources' ACL types are named after. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
        // Keeps the caller's map itself, not a copy, so later changes to it show up here;
        // setEnvironmentVariables does the same.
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
    public String toString() {
        // Gives only the product and module names, such as "p/m"; labels and settings are left
        // out.
        return productName + "/" + name;
    }
}
