// Stand-in for the platform's JdbcDataSourceConnection: a JDBC connection as the runtime opens it -
// its name, its option values by name, the properties its driver takes, and the driver's name.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class JdbcDataSourceConnection implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, String> options;
    private final List<JdbcDriverParameter> parameters;
    private final String driverName;

    public JdbcDataSourceConnection(String name, Map<String, String> options, List<JdbcDriverParameter> parameters,
            String driverName) {
        this.name = name;
        this.options = options;
        this.parameters = parameters;
        this.driverName = driverName;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public List<JdbcDriverParameter> getParameters() {
        return parameters;
    }

    public String getDriverName() {
        return driverName;
    }
}
