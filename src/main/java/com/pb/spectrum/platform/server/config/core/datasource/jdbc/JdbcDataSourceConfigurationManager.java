/*
 * Declares the managing operations for JDBC data source configuration on top of
 * JdbcDataSourceConfigurationProvider. These cover creating, updating and deleting connections and
 * drivers, testing a connection, and reading table metadata, browsable items and the quote
 * identifier for a connection. Every declared method reports problems as
 * DataSourceConfigurationException.
 */
package com.pb.spectrum.platform.server.config.core.datasource.jdbc;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.JdbcDataSourceConfigurationProvider;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceEntity;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;

import java.util.Set;

public interface JdbcDataSourceConfigurationManager
        extends JdbcDataSourceConfigurationProvider {

    /**
     * Interface constant, so it is shared by every implementer as the access control resource type
     * string for JDBC connections.
     */
    public static final String JDBC_CONNECTION_ACL_TYPE = "Resource Connection.Data Source";

    public void createConnection(DataSourceConnection def)
            throws DataSourceConfigurationException;

    /**
     * Connections and drivers are deleted by name alone, while create and update take the whole
     * definition.
     */
    public void deleteConnection(String name)
            throws DataSourceConfigurationException;

    public void updateConnection(DataSourceConnection dataSource)
            throws DataSourceConfigurationException;

    public void createDriver(DataSourceDriver dataSource)
            throws DataSourceConfigurationException;

    public void deleteDriver(String name)
            throws DataSourceConfigurationException;

    public void updateDriver(DataSourceDriver dataSource)
            throws DataSourceConfigurationException;

    /**
     * Returns nothing, so a failed test can only surface as a thrown
     * DataSourceConfigurationException.
     */
    public void testConnection(DataSourceConnection def)
            throws DataSourceConfigurationException;

    public DataSourceEntity getEntityMetadata(DataSourceConnection conn,
            String tableName) throws DataSourceConfigurationException;

    public Set<DataSourceItem> findDataSourceItems(DataSourceConnection conn,
            String catalog, String nodeValue, int level)
            throws DataSourceConfigurationException;

    public String getQuoteIdentifier(DataSourceConnection dataSource)
            throws DataSourceConfigurationException;

}
