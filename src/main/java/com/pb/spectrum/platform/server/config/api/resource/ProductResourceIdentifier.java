/*
 * A three-part key of product, module and resource name, used as the id of
 * ProductResourceConfiguration. That class's hashCode depends only on this key, so this class's
 * equals and hashCode decide how those configurations spread across hash buckets.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names a resource of a product's module: the product, the module and the resource's own name.
 */
public class ProductResourceIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private String product;
    private String module;
    private String name;

    public ProductResourceIdentifier() {
    }

    public ProductResourceIdentifier(String product, String module, String name) {
        this.product = product;
        this.module = module;
        this.name = name;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test, unlike the exact class checks in the sibling classes, lets a
        // subclass instance equal this one. A null argument fails the test and yields false.
        if (!(o instanceof ProductResourceIdentifier)) {
            return false;
        }
        ProductResourceIdentifier other = (ProductResourceIdentifier) o;
        return Objects.equals(product, other.product) && Objects.equals(module, other.module)
                && Objects.equals(name, other.name);
    }

    /**
     * This hashes the same three fields that equals compares, so equal keys always produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(product, module, name);
    }

    /**
     * For example, product "p", module "m" and name "r" give "p/m/r".
     */
    @Override
    public String toString() {
        return product + "/" + module + "/" + name;
    }
}
