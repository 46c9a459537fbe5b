/*
 * Holds one configured resource instance as a persisted graph node: its name, maxActive count,
 * free-form properties, minimum and maximum memory, VM argument string, Java properties and
 * environment variables. It also holds the module it belongs to through an incoming "resource"
 * relationship. Besides plain getters and setters, it derives the module and product names by
 * walking to the module and then to the module's product, and it defines value equality over most
 * of its fields.
 */
package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

@NodeEntity(name = "ProductResourceInstance")
public class ProductResourceInstance implements Serializable {

    /**
     * Neither constructor sets it, so it stays null until setId is called.
     */
    @Id
    private String id;

    @Property
    private String name;

    /**
     * Starts at 1, so an instance built with the no-argument constructor holds 1 rather than 0;
     * the full constructor replaces it with whatever value is passed.
     */
    @Property(name = "maxActive")
    private int maxActive = 1;

    @Property(name = "properties")
    private Map<String, String> properties;

    /**
     * The full constructor does not take this flag, so it stays false until setOverride is called;
     * equals, hashCode and toString all leave it out.
     */
    @Property(name = "override")
    private boolean override;

    @Property(name = "minimumMemory")
    private int minimumMemory;

    @Property(name = "maximumMemory")
    private int maximumMemory;

    @Property(name = "vmargs")
    private String vmargs;

    @Property(name = "javaProperties")
    private Map<String, String> javaProperties;

    @Property(name = "environmentVariables")
    private Map<String, String> environmentVariables;

    /**
     * The INCOMING direction means the "resource" edge runs from the module to this instance,
     * which is the same direction the transitions manager walks from the module label to the
     * instance label.
     */
    @Relationship(type = "resource", direction = Relationship.Direction.INCOMING)
    private ProductResourceModule module;

    public ProductResourceInstance() {
    }

    /**
     * Takes every field except id and override; the maps are stored as given, so later changes the
     * caller makes to them show through this object.
     */
    public ProductResourceInstance(String name, int maxActive, Map<String, String> properties, int minimumMemory,
                                   int maximumMemory, String vmargs, Map<String, String> javaProperties,
                                   Map<String, String> environmentVariables, ProductResourceModule module) {
        this.name = name;
        this.maxActive = maxActive;
        this.properties = properties;
        this.minimumMemory = minimumMemory;
        this.maximumMemory = maximumMemory;
        this.vmargs = vmargs;
        this.javaProperties = javaProperties;
        this.environmentVariables = environmentVariables;
        this.module = module;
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

    public ProductResourceModule getModule() {
        return module;
    }

    public void setModule(ProductResourceModule module) {
        this.module = module;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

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

    public Map<String, String> getJavaProperties() {
        return javaProperties;
    }

    public void setJavaProperties(Map<String, String> javaProperties) {
        this.javaProperties = javaProperties;
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    /**
     * Returns null when no module is attached instead of failing.
     */
    public String getModuleName() {
        return module != null ? module.getName() : null;
    }

    /**
     * Walks from instance to module to product; if there is no module, or the module has no
     * product, the result is null.
     */
    public String getProductName() {
        return module != null ? (module.getProduct() != null ? module.getProduct().getName() : null) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Compares id, name, maxActive, the three maps, both memory sizes, vmargs and module;
        // override is not compared, so two instances that differ only in that flag are equal.
        ProductResourceInstance that = (ProductResourceInstance) o;
        return maxActive == that.maxActive && minimumMemory == that.minimumMemory && maximumMemory == that.maximumMemory
                && Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && Objects.equals(properties, that.properties) && Objects.equals(vmargs, that.vmargs)
                && Objects.equals(javaProperties, that.javaProperties) && Objects.equals(environmentVariables,
                that.environmentVariables) && Objects.equals(module, that.module);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(id, name, maxActive, properties, minimumMemory, maximumMemory, vmargs, javaProperties,
                environmentVariables, module);
    }

    @Override
    public String toString() {
        return "ProductResourceInstance{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", maxActive=" + maxActive +
                ", properties=" + properties +
                ", minimumMemory=" + minimumMemory +
                ", maximumMemory=" + maximumMemory +
                ", vmargs='" + vmargs + '\'' +
                ", javaProperties=" + javaProperties +
                ", environmentVariables=" + environmentVariables +
                ", module=" + module +
                '}';
    }

}
