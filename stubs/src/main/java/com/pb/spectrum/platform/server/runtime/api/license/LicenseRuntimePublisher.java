// Stand-in for the platform's licence runtime publisher: keeps the licence last published, which is
// the one the runtime enforces (the runtime itself is not rebuilt).
package com.pb.spectrum.platform.server.runtime.api.license;

import com.pb.spectrum.platform.server.config.api.license.License;

public class LicenseRuntimePublisher {

    private volatile License license;

    public void updateLicense(License license) {
        this.license = license;
    }

    public License getLicense() {
        return license;
    }
}
