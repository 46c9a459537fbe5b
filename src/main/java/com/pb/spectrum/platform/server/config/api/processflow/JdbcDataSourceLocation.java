package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A data source location that is a JDBC data source.
 */
@NodeEntity(name = "JdbcDataSourceLocation")
public class JdbcDataSourceLocation extends DataSourceInterfaceLocation {

    private static final long serialVersionUID = 1L;

    /**
     * No fields of its own; the class alone marks the data source as JDBC.
     */
    public JdbcDataSourceLocation() {
    }
}
