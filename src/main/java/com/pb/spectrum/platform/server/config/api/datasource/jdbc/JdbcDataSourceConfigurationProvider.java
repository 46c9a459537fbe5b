package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * Read access to the JDBC data source connections, by connection name.
 */
public interface JdbcDataSourceConfigurationProvider {

    /**
     * The callers so far only check that the name resolves, so the connection is typed loosely;
     * an implementation may return a narrower type.
     *
     * @throws DataSourceConfigurationException if no connection has that name or it cannot be read
     */
    Object getConnectionByName(String name) throws DataSourceConfigurationException;
}
