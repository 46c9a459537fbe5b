// Stand-in for the platform's RESTServiceExposure: exposes a dataflow as REST resources under a
// base path.
package com.pb.spectrum.platform.server.common.deploy.car.stage.exposure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RESTServiceExposure extends ServiceExposure {

    private static final long serialVersionUID = 1L;

    private final String basePath;
    private final List<RESTResource> resources;

    /**
     * @param resources copied; null gives an empty list
     */
    public RESTServiceExposure(String basePath, List<RESTResource> resources) {
        this.basePath = basePath;
        this.resources = Collections.unmodifiableList(
                resources != null ? new ArrayList<>(resources) : new ArrayList<>());
    }

    public String getBasePath() {
        return basePath;
    }

    /** Unmodifiable, never null. */
    public List<RESTResource> getResources() {
        return resources;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        RESTServiceExposure other = (RESTServiceExposure) o;
        return Objects.equals(basePath, other.basePath) && resources.equals(other.resources);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basePath, resources);
    }
}
