// Stand-in for the platform's CarInfo: where a component archive (CAR) lies and what its manifest
// says of it.
package com.pb.spectrum.platform.server.common.deploy.car;

import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;

import java.net.URL;

public class CarInfo {

    private final URL url;
    private final CarMetadata carMetadata;

    /** @param url the CAR: a folder (its URL ends with "/") or a .car file */
    public CarInfo(URL url, CarMetadata carMetadata) {
        this.url = url;
        this.carMetadata = carMetadata;
    }

    public URL getUrl() {
        return url;
    }

    public CarMetadata getCarMetadata() {
        return carMetadata;
    }
}
