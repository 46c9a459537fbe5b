// Stand-in for the platform's CarMetadata: the name of a component archive (CAR) and the product group
// its stages are shown under, as the CAR's manifest gives them (Car-Name, Product-Group); without a
// Car-Name the archive's file name less ".car" is its name.
package com.pb.spectrum.platform.server.common.deploy.car.metadata;

import java.io.Serializable;

public class CarMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String productGroup;

    public CarMetadata(String name, String productGroup) {
        this.name = name;
        this.productGroup = productGroup;
    }

    public String getName() {
        return name;
    }

    /** The product group; null for none. */
    public String getProductGroup() {
        return productGroup;
    }
}
