// Stand-in for the platform's ProductResourceRuntimePublisher: hands product resource (database
// resource) changes to the runtime, which is not rebuilt, so it keeps the configurations published
// to it by product, module and name.
package com.pb.spectrum.platform.server.runtime.api.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProductResourceRuntimePublisher {

    private final Map<String, ProductResourceConfiguration> resources = new ConcurrentHashMap<>();

    /**
     * @throws IllegalStateException if a resource of that product, module and name is published already
     */
    public void createProductResource(ProductResourceConfiguration configuration) {
        ProductResourceIdentifier id = configuration.getId();
        if (resources.putIfAbsent(key(id), configuration) != null) {
            throw new IllegalStateException("Resource " + key(id) + " is published already");
        }
    }

    /** Publishes the configuration, replacing the one of the same product, module and name. */
    public void updateProductResource(ProductResourceConfiguration configuration) {
        resources.put(key(configuration.getId()), configuration);
    }

    public void deleteProductResource(ProductResourceIdentifier id) {
        resources.remove(key(id));
    }

    private static String key(ProductResourceIdentifier id) {
        return id.getProduct() + ":" + id.getModule() + ":" + id.getName();
    }
}
