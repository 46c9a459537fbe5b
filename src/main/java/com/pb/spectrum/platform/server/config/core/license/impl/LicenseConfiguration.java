/*
 * Maps the licence to a single stored node whose id is fixed at "1", so every instance carries
 * that same id. The licence field is written and read through LicenseFieldConverter.
 */
package com.pb.spectrum.platform.server.config.core.license.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.license.License;

/**
 * The stored licence: one entry, id "1", whose licence is kept as encrypted XML.
 */
@NodeEntity(name = "LicenseConfiguration")
public class LicenseConfiguration {

    @Id
    private String id = "1";

    @Property(converter = LicenseFieldConverter.class)
    private License license;

    /**
     * A package-private no-argument form that leaves the licence null until it is set.
     */
    LicenseConfiguration() {
    }

    public LicenseConfiguration(License license) {
        this.license = license;
    }

    public String getId() {
        return id;
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }
}
