/*
 * Pairs the sorted license and runtime record lists from one expiration check for the report
 * builder.
 */
package com.pb.spectrum.platform.server.config.core.expiration.impl;

import java.util.List;

public class ExpirationRecords {
    private List<ExpirationRecord> licenseRecords;
    private List<ExpirationRecord> runtimeRecords;

    /**
     * Package-private, so only code in this package creates it; the lists are stored as passed.
     */
    ExpirationRecords(List<ExpirationRecord> licenseRecords, List<ExpirationRecord> runtimeRecords) {
        this.licenseRecords = licenseRecords;
        this.runtimeRecords = runtimeRecords;
    }

    public List<ExpirationRecord> getLicenseRecords() {
        return licenseRecords;
    }

    public List<ExpirationRecord> getRuntimeRecords(){
        return runtimeRecords;
    }
}
