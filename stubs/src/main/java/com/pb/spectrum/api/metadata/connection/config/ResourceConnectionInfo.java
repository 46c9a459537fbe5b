// Stand-in for the platform's ResourceConnectionInfo: a stored resource connection as handed to the
// metadata persisters of its type - its id, name, type and option values.
package com.pb.spectrum.api.metadata.connection.config;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.Map;

public class ResourceConnectionInfo {

    private final String id;
    private final String name;
    private final ResourceConnectionType type;
    private final Map<String, Serializable> options;

    public ResourceConnectionInfo(String id, String name, ResourceConnectionType type,
            Map<String, Serializable> options) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.options = options;
    }
}
