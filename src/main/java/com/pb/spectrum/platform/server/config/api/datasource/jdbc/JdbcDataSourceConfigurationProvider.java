package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * Read access to the JDBC data source connections, by connection name.
 */
public interface JdbcDataSourceConfigurationProvider {

    /**
     * The connection of that name; null when there is none.
     *
     * @throws DataSourceConfigurationException if the connection cannot be read, or more than one
     *         has the name
     */
    DataSourceConnection getConnectionByName(String name) throws DataSourceConfigurationException;
}
