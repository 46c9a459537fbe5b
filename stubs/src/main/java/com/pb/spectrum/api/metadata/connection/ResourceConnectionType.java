// Stand-in for the platform's ResourceConnectionType: the kind of a resource connection - the
// connection factory that makes it (its type) and the name of the kind within that factory. Two
// types with the same type and name are equal.
package com.pb.spectrum.api.metadata.connection;

import java.io.Serializable;
import java.util.Objects;

public class ResourceConnectionType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String name;

    public ResourceConnectionType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceConnectionType)) {
            return false;
        }
        ResourceConnectionType that = (ResourceConnectionType) o;
        return Objects.equals(type, that.type) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
