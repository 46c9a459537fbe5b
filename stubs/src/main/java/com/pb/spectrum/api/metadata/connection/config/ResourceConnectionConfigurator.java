// Stand-in for the platform's ResourceConnectionConfigurator: what deployed archives may do to the
// configured resource connections - make one of a registered type, and list the names of a type's
// connections.
package com.pb.spectrum.api.metadata.connection.config;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface ResourceConnectionConfigurator {

    /**
     * @param options the connection's option values by option name
     * @throws ResourceConnectionException if the connection cannot be made, for instance because one
     *                                     of that name and type exists
     */
    void createConnection(ResourceConnectionType type, String connectionName, Boolean readOnly,
            Map<String, Serializable> options) throws ResourceConnectionException;

    /** The names of the connections whose type has the given name. */
    Collection<String> listConnectionNamesByType(String resourceConnectionTypeName);
}
