package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named JDBC connection: the driver it connects through and its option values, by option name,
 * such as the host, port, user name and password the driver's properties call for.
 */
public class DataSourceConnection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private DataSourceDriver dataSourceDriver;
    /**
     * Never null: the field starts as an empty map and setOptions puts an empty map in place of
     * null.
     */
    private Map<String, String> options = new HashMap<>();

    public DataSourceConnection() {
    }

    /**
     * Starts with no options; the id may be null for a connection not yet stored.
     */
    public DataSourceConnection(String id, String name, DataSourceDriver dataSourceDriver) {
        this.id = id;
        this.name = name;
        this.dataSourceDriver = dataSourceDriver;
    }

    /** The store's id of the connection; null until stored. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The driver; null when the connection's driver cannot be found. */
    public DataSourceDriver getDataSourceDriver() {
        return dataSourceDriver;
    }

    public void setDataSourceDriver(DataSourceDriver dataSourceDriver) {
        this.dataSourceDriver = dataSourceDriver;
    }

    /** The option values by option name; an empty map when none are set. */
    public Map<String, String> getOptions() {
        // Returns the map itself, not a copy, so changes made through it change the connection.
        return options;
    }

    /** Sets the option values; null clears them. */
    public void setOptions(Map<String, String> options) {
        // The given map is kept, not copied, so later changes to it show here.
        this.options = options == null ? new HashMap<>() : options;
    }

    /** Leaves out the option values, which hold the password. */
    @Override
    public String toString() {
        return "DataSourceConnection{id=" + id + ", name=" + name + ", driver="
                + (dataSourceDriver == null ? null : dataSourceDriver.getName()) + '}';
    }
}
