package com.pb.spectrum.platform.server.config.api.webview;

import java.io.Serializable;
import java.util.Objects;

/**
 * A file of view content a module archive brings, such as a translation or a template: the product
 * and product group it belongs to, the server it comes from, its path within the archive's views,
 * and its text.
 */
public class CarViewResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String product;
    private String productGroup;
    private String location;
    private String path;
    private String contents;

    public CarViewResource() {
    }

    public CarViewResource(String product, String productGroup, String location, String path, String contents) {
        this.product = product;
        this.productGroup = productGroup;
        this.location = location;
        this.path = path;
        this.contents = contents;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    /** The name of the server the resource comes from. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** The path of the file below the archive's views folder, with "/" between the parts. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The text of the file. */
    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    /**
     * The address the resource is read by: location, product group, product and path joined by
     * "/", for example "localhost/Other Services/Geo/i18n/en.json".
     */
    public String toUrl() {
        // A null path adds nothing, so the address ends at the product, as in "localhost/Other
        // Services/Geo".
        String relativePath = path == null ? "" : path;
        // Adds the slash only when it is missing: "i18n/en.json" and "/i18n/en.json" both end in
        // ".../Geo/i18n/en.json". An empty path stays empty.
        if (!relativePath.isEmpty() && !relativePath.startsWith("/")) {
            relativePath = "/" + relativePath;
        }
        // A null location, group or product shows as the text "null"; none is checked or escaped.
        return location + "/" + productGroup + "/" + product + relativePath;
    }

    /** Compares what identifies the resource - product, group, location and path - not its text. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CarViewResource other = (CarViewResource) o;
        // The contents are left out, so two copies of one file with different text are equal and a
        // set keeps only one.
        return Objects.equals(product, other.product) && Objects.equals(productGroup, other.productGroup)
                && Objects.equals(location, other.location) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal resources hash alike.
        return Objects.hash(product, productGroup, location, path);
    }

    /** Names the resource without its text. */
    @Override
    public String toString() {
        // Built from toUrl, so the contents, which may be long, never appear in this string.
        return "CarViewResource[" + toUrl() + "]";
    }
}
