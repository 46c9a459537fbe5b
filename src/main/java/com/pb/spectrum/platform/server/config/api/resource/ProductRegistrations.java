package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The products that manage resources on this server, by product name, and the labels of their
 * modules.
 */
public class ProductRegistrations implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, ProductRegistration> products = new ConcurrentHashMap<>();

    public ProductRegistrations() {
    }

    /** The product of that name; null when it is not registered. */
    public ProductRegistration getProductResourceManager(String productName) {
        // ConcurrentHashMap takes no null keys, so a null name gives null here rather than an
        // exception.
        return productName == null ? null : products.get(productName);
    }

    /** Registers the product, replacing one registered before under its name. */
    public void addProductResourceManager(ProductRegistration productRegistration) {
        // A product with a null name throws NullPointerException here, for the same reason.
        products.put(productRegistration.getName(), productRegistration);
    }

    /** Unregisters the product of that name; nothing happens when it is not registered. */
    public void removeProductResourceManager(String productName) {
        // Guarded because remove with a null key throws on a ConcurrentHashMap.
        if (productName != null) {
            products.remove(productName);
        }
    }

    /**
     * The label of a module of a registered product.
     *
     * @throws ProductResourceConfigurationException if the product or the module is not
     *         registered
     */
    public String getModuleLabel(String productName, String moduleName) throws ProductResourceConfigurationException {
        ProductRegistration product = getProductResourceManager(productName);
        if (product == null) {
            throw new ProductResourceConfigurationException("Product [" + productName + "] is not registered");
        }
        // A null module name is reported as not registered rather than failing in the lookup.
        ProductModuleRegistration module = moduleName == null ? null : product.getModule(moduleName);
        if (module == null) {
            throw new ProductResourceConfigurationException(
                    "Module [" + moduleName + "] of product [" + productName + "] is not registered");
        }
        return module.getLabel();
    }
}
