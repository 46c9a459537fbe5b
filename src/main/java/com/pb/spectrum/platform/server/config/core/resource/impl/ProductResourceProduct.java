/*
 * Holds a stored product node under its name, together with a display label. Equality compares
 * both name and label, but the hash uses the name alone, so two products that differ only in label
 * are unequal yet share a hash. ProductResourceModule compares its product through this equals.
 */
package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.Objects;

/**
 * The stored node of a product that manages resources, keyed by the product's name; its modules
 * are reached through outgoing "module" relationships.
 */
@NodeEntity(name = "ProductResourceProduct")
public class ProductResourceProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name is the stored key, so setName changes the key the object is stored under.
     */
    @Id
    private String name;
    private String label;

    /**
     * Leaves name and label null until the setters fill them.
     */
    public ProductResourceProduct() {
    }

    public ProductResourceProduct(String name, String label) {
        this.name = name;
        this.label = label;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductResourceProduct other = (ProductResourceProduct) o;
        return Objects.equals(name, other.name) && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        // Equal products always have equal names, so hashing the name alone keeps equal objects in
        // the same bucket.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "ProductResourceProduct{name=" + name + ", label=" + label + '}';
    }
}
