/*
 * Holds a module's name, its XML info text and a mutable list of features in the order they were
 * added. Features are found and removed by name: getFeature returns the first match, while
 * removeFeature drops every feature with that name, as addFeature does not stop duplicates.
 */
package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A licensed module and its features; info is an XML text.
 */
public class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String info;
    private final List<Feature> features = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns the live list, so changes made through it change the module itself.
     */
    public List<Feature> getFeatures() {
        return features;
    }

    public void addFeature(Feature feature) {
        features.add(feature);
    }

    /**
     * @return the feature of that name, or null
     */
    public Feature getFeature(String name) {
        // Calls getName on each feature, so a feature with a null name throws
        // NullPointerException; a null argument finds nothing.
        return features.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
    }

    public void removeFeature(String name) {
        features.removeIf(f -> f.getName().equals(name));
    }
}
