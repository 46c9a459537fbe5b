// Stand-in for the platform's JdbcDriverParameter: a connection property a JDBC driver takes - the
// name a connection gives its value under, and the token the driver knows the property by.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.io.Serializable;

public class JdbcDriverParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String token;

    public JdbcDriverParameter(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
