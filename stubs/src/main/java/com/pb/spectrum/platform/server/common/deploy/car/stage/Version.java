// Stand-in for the platform's stage Version: the version of the module a stage came from, as its
// manifest gives it; shown as that text.
package com.pb.spectrum.platform.server.common.deploy.car.stage;

import java.io.Serializable;

public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}
